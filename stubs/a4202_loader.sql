-- Stand-in for the loader database that the validator writes to on the server (PostgreSQL),
-- written for this project from the calls and inserts in cyvira.v0.DbAccessImpl, not the
-- host's own schema. Each loader function answers a text and a code (0: done) before its other
-- out values.

-- the one-argument form that the batch inserts use
create function to_number(text) returns numeric language sql immutable as 'select $1::numeric';

create table a4200_trace (secventa numeric, operatie text, durata numeric);

create table a4202_msj (id serial primary key, secventa numeric, nui text, nr_z numeric,
  data_msj timestamp, data_z timestamp, nr_av numeric, nr_b numeric, val_b numeric,
  tot_tva numeric, nr_bc numeric, val_bc numeric, tot_tva_cui numeric, tot_d numeric,
  tot_dc numeric, nr_b_me numeric);
create table A4202_BON_T (secventa numeric, id_msj numeric, NR_BON numeric, nrC numeric,
  totB numeric, totTva numeric, data_bon date);
create table A4202_COTE_BON_T (secventa numeric, id_msj numeric, nr_bon numeric, cota numeric,
  tva numeric);
create table a4202_cote_z (id_msj integer, cota numeric, tva numeric, tva_cui numeric);
create table a4202_av (id_msj integer, ora_avarie text);
create table a4202_ut (id_msj integer, id_u text, tot_du numeric, tot_dcu numeric,
  total_bu numeric);
create table a4202_curse (id_msj integer, nr_cursa text);
create table a4202_set (id_msj integer, nr_set numeric, tarif numeric, tot_set numeric,
  tot_ds numeric);
create table a4202_ev (id_msj integer, data_i text, data_f text, tip_e numeric);

create schema a4202_loader;

-- the message that insert_msj stored last in this session, and its secventa
create function a4202_loader.id_msj() returns integer language sql
  as $$ select current_setting('a4202_loader.id_msj')::integer $$;
create function a4202_loader.secventa() returns numeric language sql
  as $$ select nullif(current_setting('a4202_loader.secventa'), '')::numeric $$;

-- no id, and nothing stored, when the message of this NUI and Z number is stored already
create function a4202_loader.insert_msj(out p_text text, out p_cod integer, p_secventa text,
    p_nr_z text, p_data text, out p_id_msj text, p_nui text) language plpgsql as $$
begin
  p_cod := 0;
  if not exists (select 1 from a4202_msj where nui = p_nui and nr_z = p_nr_z::numeric) then
    insert into a4202_msj (secventa, nui, nr_z, data_msj)
      values (p_secventa::numeric, p_nui, p_nr_z::numeric, to_timestamp(p_data, 'yyyymmddhh24miss'))
      returning id::text into p_id_msj;
    perform set_config('a4202_loader.id_msj', p_id_msj, false),
      set_config('a4202_loader.secventa', coalesce(p_secventa, ''), false);
  end if;
end $$;

create function a4202_loader.update_msj(out p_text text, out p_cod integer, p_data_z text,
    p_nr_av text, p_nr_b text, p_val_b text, p_tot_tva text, p_nr_bc text, p_val_bc text,
    p_tot_tva_cui text, p_tot_d text, p_tot_dc text, p_nr_b_me text) language sql as $$
  update a4202_msj set data_z = to_timestamp(p_data_z, 'yyyymmddhh24miss'),
    nr_av = p_nr_av::numeric, nr_b = p_nr_b::numeric, val_b = p_val_b::numeric,
    tot_tva = p_tot_tva::numeric, nr_bc = p_nr_bc::numeric, val_bc = p_val_bc::numeric,
    tot_tva_cui = p_tot_tva_cui::numeric, tot_d = p_tot_d::numeric, tot_dc = p_tot_dc::numeric,
    nr_b_me = p_nr_b_me::numeric
    where id = a4202_loader.id_msj();
  select null::text, 0;
$$;

-- keeps the receipt number for the rates that follow it
create function a4202_loader.insert_bonT(out p_text text, out p_cod integer, p_nr_bon text,
    p_nrc text, p_totb text, p_tottva text, p_data_bon text) language sql as $$
  select set_config('a4202_loader.nr_bon', p_nr_bon, false);
  insert into A4202_BON_T (secventa, id_msj, NR_BON, nrC, totB, totTva, data_bon)
    values (a4202_loader.secventa(), a4202_loader.id_msj(), p_nr_bon::numeric, p_nrc::numeric,
      p_totb::numeric, p_tottva::numeric, to_date(p_data_bon, 'yyyymmddhh24miss'));
  select null::text, 0;
$$;

create function a4202_loader.insert_cote(out p_text text, out p_cod integer, p_cota text,
    p_tva text) language sql as $$
  insert into A4202_COTE_BON_T (secventa, id_msj, nr_bon, cota, tva)
    values (a4202_loader.secventa(), a4202_loader.id_msj(),
      current_setting('a4202_loader.nr_bon')::numeric, p_cota::numeric, p_tva::numeric);
  select null::text, 0;
$$;

create function a4202_loader.insert_coteZ(out p_text text, out p_cod integer, p_cota text,
    p_tva text, p_tva_cui text) language sql as $$
  insert into a4202_cote_z values (a4202_loader.id_msj(), p_cota::numeric, p_tva::numeric,
    p_tva_cui::numeric);
  select null::text, 0;
$$;

create function a4202_loader.insert_av(out p_text text, out p_cod integer, p_ora_avarie text)
    language sql as $$
  insert into a4202_av values (a4202_loader.id_msj(), p_ora_avarie);
  select null::text, 0;
$$;

create function a4202_loader.insert_ut(out p_text text, out p_cod integer, p_id_u text,
    p_tot_du text, p_tot_dcu text, p_total_bu text) language sql as $$
  insert into a4202_ut values (a4202_loader.id_msj(), p_id_u, p_tot_du::numeric,
    p_tot_dcu::numeric, p_total_bu::numeric);
  select null::text, 0;
$$;

create function a4202_loader.insert_curse(out p_text text, out p_cod integer, p_nr_cursa text)
    language sql as $$
  insert into a4202_curse values (a4202_loader.id_msj(), p_nr_cursa);
  select null::text, 0;
$$;

create function a4202_loader.insert_set(out p_text text, out p_cod integer, p_nr_set text,
    p_tarif text, p_tot_set text, p_tot_ds text) language sql as $$
  insert into a4202_set values (a4202_loader.id_msj(), p_nr_set::numeric, p_tarif::numeric,
    p_tot_set::numeric, p_tot_ds::numeric);
  select null::text, 0;
$$;

create function a4202_loader.insert_ev(out p_text text, out p_cod integer, p_data_i text,
    p_data_f text, p_tip_e text) language sql as $$
  insert into a4202_ev values (a4202_loader.id_msj(), p_data_i, p_data_f, p_tip_e::numeric);
  select null::text, 0;
$$;
