{"Images": [
{"base": "v02", "pub": "2026-02-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v02"},
{"base": "v05", "pub": "2026-05-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v05"},
{"base": "v08", "pub": "2026-08-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v08"}
]}
