-- Base web rol_1 (ConexaoWeb): as tabelas do site de resultados que recebem os comandos de exportaweb
-- (ExportaWeb.executaOperacao), com as colunas de ExportaWeb.CAMPOS. Carregada no rol_1 depois de evtevex.sql:
-- nas tabelas de mesmo nome a web tem a sua forma (a base web da filial em cfg_codigo, a requisicao pelo codigo
-- formatado; cascade leva as chaves dos detalhes do esquema do evtevex).

set client_min_messages = warning;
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
    req_situacao text,
    dadoscabecalhorequisicao text,
    datacoletaprodutorequisicao text,
    horacoletaprodutorequisicao text,
    datarecebimentoprodutorequisicao text,
    horarecebimentoprodutorequisicao text,
    descricaoprodutorequisicao text,
    numeroloteprodutorequisicao text,
    lacreprodutorequisicao text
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

-- o guia de exames do site: as tags do exame sem coluna em ExportaWeb.CAMPOS vão com o nome da tag
drop table if exists exames cascade;
create table exames (
    cfg_codigo text,
    exa_codigo text,
    codigomaterialexame text,
    descricaoexame text,
    modocoletaexame text,
    sinonimoexame text,
    metodoexame text,
    ambexame text,
    cbhpmexame text,
    prazoexame text,
    valorreferenciaexame text,
    interferenciaexame text,
    diagnosticoexame text,
    modopreparoexame text,
    materialexame text,
    preparoamostraexame text,
    amostrainadequadaexame text,
    conservacaoexame text,
    procedimentoexame text,
    bloqueadoexame text,
    proibidopaciente text,
    proibidoconvenio text,
    proibidomedico text,
    proibidodestino text,
    proibidofiscal text,
    proibidoresponsavel text,
    assinaturapadraoexame text
);

-- a configuração da base web, na forma do site (ExportaWeb.CAMPOS da configuracao)
drop table if exists configuracao;
create table configuracao (
    cfg_codigo text,
    cfg_laboratorio text,
    cfg_fraseproibido text,
    cfg_fraseandamento text,
    cfg_fraseassinatura text,
    cfg_frasedevedor text,
    cfg_endereco text,
    cfg_bairro text,
    cfg_cidade text,
    cfg_cep text,
    cfg_fone text,
    cfg_fax text,
    cfg_responsavel text,
    cfg_uf text,
    cfg_email text,
    cfg_site text,
    cfg_complemento text,
    cfg_razaosocial text,
    cfg_cnpj text,
    cfg_verdevedora integer,
    cfg_vernaoassinado integer,
    cfg_campobuscapaciente text,
    cfg_botaoimprimir integer,
    cfg_mostrarassinatura integer,
    cfg_imagemassinatura text,
    cfg_resultadojanela boolean,
    cfg_mensagempopup boolean,
    cfg_resultadotexto boolean,
    cfg_resultadopdf boolean,
    cfg_tipo text,
    cfg_assinaturaexame boolean,
    cfg_devedorapaciente boolean,
    cfg_devedoramedico boolean,
    cfg_devedoraconvenio boolean,
    cfg_devedoraentidade boolean,
    cfg_devedoradestino boolean,
    cfg_requisicoespagina integer,
    cfg_imagemconvenio boolean,
    cfg_imagemdestino boolean,
    cfg_emailconvenio boolean,
    cfg_emaildestino boolean,
    cfg_emailentidade boolean,
    cfg_emailmedico boolean,
    cfg_emailpaciente boolean,
    cfg_diafatura text,
    cfg_data date
);

-- o paciente no site (ExportaWeb.CAMPOS do paciente)
drop table if exists paciente cascade;
create table paciente (
    cfg_codigo text,
    pac_codigo integer,
    pac_nome text,
    pac_senhaweb text,
    pac_cpf text,
    pac_sif text,
    pac_proprietario text,
    pac_bloqueadoweb boolean
);
