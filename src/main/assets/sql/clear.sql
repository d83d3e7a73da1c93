DROP TABLE IF EXISTS t_home_promotion;
