{"title":"골프 생방송","index":1,"vodUrl":"http://mobile.golfcast.example/live/sd.m3u8","vodHDUrl":"http://mobile.golfcast.example/live/hd.m3u8",
 "adUrls":[{"adUrl":"http://mobile.golfcast.example/ad/spring.mp4"}],"adLinks":[{"adLink":"http://golfapp.example/event/spring"}]}
