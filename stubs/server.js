// チャットサーバーの代役 (stand-in): constant.target の socket.io サーバーの代わりにポート 8080 で動く。
// getid には自分のカウンタの次の番号を putid で返す。join で一つのルームに入り、
// message (発声者ID, 本文) は送り手のルームの全員（送り手も）に中継する。何も保存しない。
const io = require('socket.io')(8080);
let counter = 0;
io.on('connection', (socket) => {
  socket.on('getid', () => socket.emit('putid', String(++counter)));
  socket.on('join', (room) => {
    if (socket.data.room) socket.leave(socket.data.room);
    socket.join(socket.data.room = room);
  });
  socket.on('message', (id, text) => {
    if (socket.data.room) io.to(socket.data.room).emit('message', id, text);
  });
});
