{"Images": [
{"base": "v01", "pub": "2026-01-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v01"},
{"base": "v02", "pub": "2026-02-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v02"},
{"base": "v03", "pub": "2026-03-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v03"},
{"base": "v04", "pub": "2026-04-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v04"},
{"base": "v05", "pub": "2026-05-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v05"},
{"base": "v06", "pub": "2026-06-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v06"},
{"base": "v07", "pub": "2026-07-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v07"},
{"base": "v08", "pub": "2026-08-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v08"},
{"base": "v09", "pub": "2026-09-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v09"}
]}
