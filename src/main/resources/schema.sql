create table if not exists players (
    name varchar(16) primary key,
    wins int not null default 0,
    losses int not null default 0,
    games int not null default 0,
    kills int not null default 0
);

create table if not exists games (
    id int auto_increment primary key,
    arena varchar(64) not null,
    started datetime not null,
    ended datetime,
    winner varchar(16)
);
