<?xml version="1.0" encoding="UTF-8"?>
<items>
  <item><title>골프 레슨 아카데미</title><time>2026-12-17 오전 9:00:00</time><onair>0</onair></item>
  <item><title>&lt;b&gt;LPGA 투어&lt;/b&gt; 3라운드 생중계</title><time>2026-12-17 오후 1:30:00</time><onair>1</onair></item>
  <item><title>주간 골프 뉴스</title><time>2026-12-17 오후 6:00:00</time><onair>0</onair></item>
</items>
