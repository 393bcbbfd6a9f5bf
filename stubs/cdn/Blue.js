{"Images": [
{"base": "v01", "pub": "2026-01-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v01"},
{"base": "v04", "pub": "2026-04-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v04"},
{"base": "v07", "pub": "2026-07-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v07"}
]}
