{"Images": [
{"base": "v06", "pub": "2026-06-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v06"},
{"base": "v07", "pub": "2026-07-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v07"},
{"base": "v08", "pub": "2026-08-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v08"}
]}
