{
  "categories": ["New", "Popular", "Psalms"],
  "titles": {"New": "New Images", "Popular": "Most Popular", "Psalms": "Psalms of Praise"},
  "colors": ["Blue", "Gold", "Green"],
  "body": ["Psalms", "Proverbs", "John"],
  "otd": {
    "2027-01-01": {"notif": "The Lord is my shepherd; I shall not want. (Psalm 23:1)"},
    "2027-01-02": {"notif": "Trust in the Lord with all thine heart. (Proverbs 3:5)"},
    "2027-01-03": {"notif": "Let not your heart be troubled. (John 14:1)"}
  },
  "otm": {
    "2027-02-01": {"notif": "This is the day which the Lord hath made. (Psalm 118:24)"},
    "2027-03-01": {"notif": "A merry heart doeth good like a medicine. (Proverbs 17:22)"}
  }
}
