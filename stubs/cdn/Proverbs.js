{"Images": [
{"base": "v04", "pub": "2026-04-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v04"},
{"base": "v05", "pub": "2026-05-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v05"}
]}
