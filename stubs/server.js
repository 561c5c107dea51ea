// チャットサーバーの代役 (stand-in): constant.target の socket.io サーバーの代わりにポート 8080 で動く。
// getid には自分のカウンタの次の番号を putid で返す。
const io = require('socket.io')(8080);
let counter = 0;
io.on('connection', (socket) => {
  socket.on('getid', () => socket.emit('putid', String(++counter)));
});
