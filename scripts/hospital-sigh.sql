-- Banco do hospital (Sigh) desta maquina: substituto do banco PostgreSQL do sistema hospitalar, com as tabelas e
-- colunas que a integracao (evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh) le e grava: os pedidos
-- de exames do hospital (requisicoes_laboratorios, status 1 = solicitado), o paciente e a ficha aberta do atendimento,
-- os convenios, e os resultados devolvidos (resultados_laboratorios). As visoes do hospital sao tabelas aqui; as que
-- levam no nome a NomeIntegracao da configuracao da estacao usam o nome "lab".
-- Carregado por scripts/banco-local.sh no banco hospital (IpBD 127.0.0.1, PortaBD 5432, NomeBD hospital).
create schema sigh;

create table sigh.unidades (
  id_unidade integer primary key,
  nm_unidade varchar(60)
);

create table sigh.setores_postos (
  id_setor_posto integer primary key,
  cod_unidade integer
);

create table sigh.v_usuarios_prestadores (
  id_usuario integer primary key,
  login varchar(30),
  funcionario_prestador varchar(80)
);

create table sigh.pacientes (
  id_paciente integer primary key,
  registro integer
);

create table sigh.v_cons_pacientes_laboratorio_lab (
  registro integer,
  cartao_sus varchar(20)
);

create table sigh.v_cons_fias_abertas_lab (
  registro integer,
  nm_paciente varchar(200),
  data_nasc date,
  sexo varchar(1),
  mae varchar(200),
  tipo_end varchar(10),
  cep varchar(9),
  tp_logradouro varchar(10),
  logradouro varchar(80),
  bairro_inicial varchar(60),
  bairro_final varchar(60),
  municipio varchar(60),
  uf varchar(2),
  numero varchar(15),
  complemento varchar(50),
  referencia varchar(80),
  email varchar(80),
  rg varchar(20),
  cpf varchar(14),
  numero_atendimento varchar(20),
  nm_unidade varchar(60),
  nm_quarto varchar(10),
  nm_leito varchar(10),
  codigo_conv varchar(10),
  codigo_categoria varchar(10),
  tipo_atend varchar(3),
  id_atendimento integer
);

create table sigh.v_cons_convenios_categorias_laboratorios (
  codigo_conv varchar(10),
  nm_fantasia varchar(80),
  codigo_categoria varchar(10),
  nm_categoria varchar(80),
  medicos_credenciados varchar(1)
);

create table sigh.requisicoes_laboratorios (
  id_requisicao_laboratorio integer,
  cod_paciente_requisicao_exame integer,
  registro_paciente integer,
  tipo_atendimento varchar(3),
  numero_prescricao_atend varchar(20),
  numero_prescricao_interno varchar(20),
  codigo_exame integer,
  data_coletado date,
  hora_coletado time,
  dt_validade_inicio_prescr date,
  hr_validade_inicio_prescr time,
  urgencia boolean,
  observacao_exame text,
  observacao_status text,
  status integer,
  cod_usuario_criacao integer,
  data_hora_criacao timestamp,
  cod_usuario_atualizacao integer,
  data_hora_atualizacao timestamp,
  cod_usuario_exclusao integer,
  data_hora_exclusao timestamp,
  ativo boolean,
  conselho_med_solicitante varchar(7),
  nro_conselho_med_solicitante varchar(10),
  uf_med_solicitante varchar(2),
  data_solicitacao date,
  hora_solicitacao time,
  nm_unidade_atendimento varchar(60),
  requisicao_rn boolean,
  nome_rn varchar(80),
  numero_guia varchar(16),
  matricula varchar(30),
  data_validade_matricula date,
  numero_atendimento varchar(20),
  primary key (id_requisicao_laboratorio, cod_paciente_requisicao_exame)
);

create table sigh.resultados_laboratorios (
  cod_paciente_requisicao_exame bigint,
  resultado_exame text
);

-- Os prestadores (medicos) do hospital: o codigo do solicitante que vai com o exame lancado na conta.
create table sigh.v_cons_prestadores_cbos_lab (
  codigo varchar(10),
  crm_prestador varchar(10),
  nm_conselho varchar(7),
  uf varchar(2)
);

-- Conta do atendimento: os exames que o laboratorio lanca (cobra) ao hospital, um lancamento por exame.
create table sigh.contas_exames (
  id_lancamento serial primary key,
  id_atendimento integer,
  cod_paciente integer,
  cod_procedimento integer,
  quantidade numeric(10,2),
  cod_categoria integer not null,
  cod_convenio integer,
  cod_setor bigint,
  tipo_atendimento varchar(3),
  recem_nascido boolean,
  cod_prescricao bigint,
  numero_guia varchar(16),
  data_lancamento date,
  natureza varchar(20),
  ativo boolean default true
);

-- Lanca o exame na conta da ficha aberta do paciente (registro) no tipo de atendimento e devolve o id do lancamento;
-- sem ficha de internacao aberta devolve 0 (os outros atendimentos lancam sem ficha).
create function sigh.f_insere_exame_lab(par_cod_paciente integer, par_cod_procedimento integer, par_vl_quantidade numeric,
    par_cod_categoria integer, par_cod_convenio integer, par_cod_setor bigint, par_tp_atendimento varchar,
    par_tp_recemnascido boolean, par_cod_prescricao bigint default null, par_cod_guia varchar default null,
    par_dt_lancamento date default current_date, par_natureza varchar default 'EXAME')
  returns integer language plpgsql as $$
declare
  v_atendimento integer;
  v_id integer;
begin
  select max(id_atendimento) into v_atendimento from sigh.v_cons_fias_abertas_lab
   where registro = par_cod_paciente and tipo_atend = par_tp_atendimento;
  if v_atendimento is null and par_tp_atendimento = 'INT' then
    return 0;
  end if;
  insert into sigh.contas_exames (id_atendimento, cod_paciente, cod_procedimento, quantidade, cod_categoria, cod_convenio,
      cod_setor, tipo_atendimento, recem_nascido, cod_prescricao, numero_guia, data_lancamento, natureza)
  values (v_atendimento, par_cod_paciente, par_cod_procedimento, par_vl_quantidade, par_cod_categoria, par_cod_convenio,
      par_cod_setor, par_tp_atendimento, par_tp_recemnascido, par_cod_prescricao, par_cod_guia,
      coalesce(par_dt_lancamento, current_date), par_natureza)
  returning id_lancamento into v_id;
  return v_id;
end $$;

-- versoes 2 e 3 da integracao: mais autorizacao (3: solicitante), data, natureza, prestador (3: sala) e
-- justificativa (3: situacao do atendimento)
create function sigh.f_insere_exame_lab(integer, integer, numeric, integer, integer, bigint, varchar, boolean, bigint, varchar,
    varchar, date, varchar, varchar, varchar)
  returns integer language sql as $$
  select sigh.f_insere_exame_lab($1, $2, $3, $4, $5, $6, $7, $8, $9, $10, $12, $13)
$$;

-- Tira o exame da conta (cancelamento ou exclusao do exame no laboratorio).
create function sigh.f_exclui_exame(par_id_lancamento integer) returns boolean language sql as $$
  update sigh.contas_exames set ativo = false where id_lancamento = par_id_lancamento returning true
$$;
