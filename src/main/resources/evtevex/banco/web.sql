-- Base web rol_1 (ConexaoWeb): as tabelas do site de resultados que recebem os comandos de exportaweb
-- (ExportaWeb.executaOperacao), com as colunas de ExportaWeb.CAMPOS. Carregada no rol_1 depois de evtevex.sql:
-- nas tabelas de mesmo nome a web tem a sua forma (a base web da filial em cfg_codigo, a requisicao pelo codigo
-- formatado).

drop table if exists requisicao;
create table requisicao (
    cfg_codigo text,
    req_codigo text,
    pac_codigo integer,
    req_data date,
    req_hora time,
    req_destino text,
    req_coleta text,
    con_codigo integer,
    req_idade text,
    req_datanasc date,
    req_senhaweb text,
    med_conselho text,
    med_crm text,
    med_uf text,
    req_totpago numeric,
    req_total numeric,
    des_codigo integer,
    ent_codigo integer,
    req_resultadopdf text,
    req_situacao text
);

create table requisicaoexame (
    cfg_codigo text,
    req_codigo text,
    exa_codigo text,
    mco_codigo integer,
    exr_contadorpagina integer default 0,
    mco_descricao text,
    exr_datamaterial date,
    exr_horamaterial time,
    exr_situacao text,
    usr_codassina integer,
    usr_nomeassina text,
    exr_dataenvio timestamp,
    exr_pagina integer,
    exr_ordem integer,
    exr_resultado text,
    exr_resultadotexto text,
    usr_codconferencia integer,
    exr_hash text,
    exr_dataconferencia timestamp,
    exr_resultadopdf text,
    exr_pdfpaciente text,
    exr_pdfmedico text,
    exr_pdfconvenio text,
    exr_pdfdestino text,
    exr_pdffiscal text,
    exr_pdfresponsavel text
);

create table requisicaoexameimagem (
    cfg_codigo text,
    req_codigo text,
    exa_codigo text,
    mco_codigo integer,
    rei_codigo integer,
    rei_imagem text
);

create table requisicaoexameresultadopagina (
    cfg_codigo text,
    req_codigo text,
    exa_codigo text,
    mco_codigo integer,
    rrp_pagina integer,
    rrp_resultadohtml text
);
