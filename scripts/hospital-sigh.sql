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
