[playlist]
NumberOfEntries=1
File1=http://localhost/audio/stream.mp3
Title1=Station radio
Length1=-1
Version=2
