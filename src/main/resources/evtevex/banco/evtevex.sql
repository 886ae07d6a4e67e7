-- Banco evtevex: as tabelas, colunas, sequencias e funcoes que o programa le e grava (as classes
-- @DataBaseTable/@DataBaseField e o SQL dos DAOs, servicos, telas, threads, servidores e relatorios),
-- na forma mais simples, agrupadas por area. Primeiro as do inicio do cliente (evtevex.laboratorio.Laboratorio)
-- e do servidor de estacoes (evtevex.servidor.Servidor).
-- Nenhum valor de licenca e gravado: par_cliente, par_copiarcliente e par_estacoes ficam vazios.

-- Inicio: parametros, filiais, estacoes e usuarios

create table parametros (
    par_agruparetiquetaqtde boolean,
    par_agruparexamesparcial boolean,
    par_agruparimpressaotermo boolean,
    par_agruparinterfaceguias boolean,
    par_agruparmapa boolean,
    par_analisecriticaestoque boolean,
    par_anterioresautocopia boolean,
    par_apresentarerroparada boolean,
    par_atualizarpaciente boolean,
    par_avisaraniversario boolean,
    par_avisartermoimpresso boolean,
    par_buscacpf boolean,
    par_capasemmaterial boolean,
    par_contrasenha boolean,
    par_dataanteriorcoleta boolean,
    par_dataentregarecebimento boolean,
    par_etiquetacomotriado boolean,
    par_exigealteracaorequisicao boolean,
    par_exigiraberturalote boolean,
    par_exigirbairro boolean,
    par_exigircep boolean,
    par_exigircidade boolean,
    par_exigirconferirtransferencia boolean,
    par_exigircpfcnpj boolean,
    par_exigircpfpagador boolean,
    par_exigirdatanascimentopaciente boolean,
    par_exigiremailmenor boolean,
    par_exigiremailpaciente boolean,
    par_exigirempresapaciente boolean,
    par_exigirendereco boolean,
    par_exigirindicacaopaciente boolean,
    par_exigirpaimaemenor boolean,
    par_exigirresponsavelincapaz boolean,
    par_exigirrg boolean,
    par_exigirtelefone boolean,
    par_gerarpreviafaturamento boolean,
    par_imprimirprontossetor boolean,
    par_listarpacientepornome boolean,
    par_loginduplicado boolean,
    par_maladireta boolean,
    par_mapapormetodo boolean,
    par_metodorstanterior boolean,
    par_mostramedicamento boolean,
    par_mostrarmetodorequisicao boolean,
    par_needconferencia boolean,
    par_obrigadadoscheque boolean,
    par_obrigadosagem boolean,
    par_obrigasituacao boolean,
    par_ocultarapenasfaturamento boolean,
    par_ordenarsetor boolean,
    par_pedircoletor boolean,
    par_pendenciacoleta boolean,
    par_perguntaexclusao boolean,
    par_perguntamanterlayout boolean,
    par_perguntardesmarcarlancado boolean,
    par_perguntarretificarlaudo boolean,
    par_perguntasaida boolean,
    par_pesquisacopia boolean,
    par_pesquisafornecedor boolean,
    par_pesquisarnomerg boolean,
    par_precometodologia boolean,
    par_proibirpoliticadesconto boolean,
    par_remarcardatafatura boolean,
    par_remarcarfaturarecoleta boolean,
    par_sexovazio boolean,
    par_showfilialdigitacao boolean,
    par_tuboprimario boolean,
    par_uppercase boolean,
    par_usarcapacidadetuboprimario boolean,
    par_webarquivo boolean,
    cco_reduzido integer,
    cid_codigo integer,
    lay_codigo integer,
    par_agruparinterface integer,
    par_casasimpostonota integer,
    par_casasprecoexame integer,
    par_colunasrodapecomprovante integer,
    par_diasatualizapaciente integer,
    par_diasmaxagenda integer,
    par_exportarinterface integer,
    par_idademinimacpf integer,
    par_menoridade integer,
    par_pendenciapaciente integer,
    par_prazovalidadesenha integer,
    par_qtdecaracteressenha integer,
    par_qtdeexamescc integer,
    par_qtdesenhaanterior integer,
    par_seqimpressora integer,
    par_tipoarredondamentoimposto integer,
    par_tipoarredondamentopreco integer,
    par_validadeorcamento integer,
    par_voltacoleta integer,
    par_qtdeitensconsulta integer,
    par_bandeiracartao text default '<cartoes></cartoes>',
    par_cliente text,
    par_copiaacaonaoconformidade text,
    par_copiaagencia text,
    par_copiaagrupafatura text,
    par_copiaagruparequisicao text,
    par_copiaagrupasituacao text,
    par_copiaala text,
    par_copiabairro text,
    par_copiabanco text,
    par_copiabanhomaria text,
    par_copiacategoriaprodutoalimentos text,
    par_copiacelulaestoque text,
    par_copiacentrocusto text,
    par_copiacidade text,
    par_copiacoleta text,
    par_copiacontas text,
    par_copiaconvenio text,
    par_copiadestino text,
    par_copiaembalagemproduto text,
    par_copiaentidade text,
    par_copiaespecialidade text,
    par_copiaespecie text,
    par_copiaestante text,
    par_copiaexame text,
    par_copiaferiado text,
    par_copiaformapagto text,
    par_copiageladeira text,
    par_copiagrupo text,
    par_copiahistorico text,
    par_copiahistoricopadrao text,
    par_copiaidentificadorlamina text,
    par_copiainterface text,
    par_copialabexterno text,
    par_copialayout text,
    par_copiamaterial text,
    par_copiamaterialcoleta text,
    par_copiamedicamento text,
    par_copiamedico text,
    par_copiametodologia text,
    par_copiamotivoalteracao text,
    par_copiamotivocontato text,
    par_copiamotivorecoleta text,
    par_copiamotivoscancelamentos text,
    par_copiaorigemnaoconformidade text,
    par_copiaorigemplanocusto text,
    par_copiapaciente text,
    par_copiapais text,
    par_copiaplanoconta text,
    par_copiaprazo text,
    par_copiaprincipioativo text,
    par_copiaprioridade text,
    par_copiaprocedencianaoconform text,
    par_copiaprodutoalimentos text,
    par_copiarecipiente text,
    par_copiarota text,
    par_copiasalaatendimento text,
    par_copiaseries text,
    par_copiaservico text,
    par_copiasetor text,
    par_copiasituacao text,
    par_copiatabelapreco text,
    par_copiataxa text,
    par_copiatermoconsentimento text,
    par_copiatipomaterial text,
    par_copiatipomaterialcoleta text,
    par_copiatiponaoconformidade text,
    par_copiaunidademedida text,
    par_copiaunidadesaude text,
    par_digitostubo text,
    par_estacoes text,
    par_filiaisintegracao text,
    par_filiaisintegracaohospital text,
    par_fontepadrao text,
    par_integracaohospital text,
    par_integracaoids text,
    par_ipintegracao text,
    par_ipwsnfse text,
    par_manterrastreabilidade text,
    par_mascaracentrocusto text,
    par_mascarafone text,
    par_mascaraplanoconta text,
    par_mensagemaniversario text,
    par_movimentarestoque text,
    par_ordemcomprovante text default 'C',
    par_ordenaranterior text,
    par_perguntarvalorestoque text default 'N',
    par_portawsnfse text,
    par_tipoacesso text,
    par_tipoautorizacaocompra text default 'N',
    par_tipoexportarinterface text default 'P',
    par_tipointegracao text,
    par_tipointegracaosigh text,
    par_tiposoroteca text,
    par_ufdefault text,
    par_copiarcliente text,
    par_chavecripto text,
    par_dataatualizacao date,
    par_faturapadrao text,
    par_resumofaturapadrao text
);

create table filiais_postocoleta (
    fil_codigo integer,
    fil_webdevedora boolean,
    fil_webvernaoassinado boolean,
    fil_exportarexames boolean,
    fil_webcpfpaciente boolean,
    fil_webmsgpopup boolean,
    fil_webrstjanela boolean,
    fil_integrar boolean,
    fil_webenviarcabecalho boolean,
    fil_webresultadotexto boolean,
    fil_webstandalone boolean,
    fil_webpdf boolean,
    fil_webassinaturaexame boolean,
    fil_apoio boolean,
    fil_webbotaoimprimir boolean,
    fil_webmostrarassinatura boolean,
    fil_ocultarmedicamento boolean,
    fil_devedorwebpaciente boolean,
    fil_devedorwebmedico boolean,
    fil_devedorwebconvenio boolean,
    fil_devedorwebentidade boolean,
    fil_devedorwebdestino boolean,
    fil_simplesnacional boolean,
    fil_incentivocultural boolean,
    fil_acessowebprincipal boolean,
    fil_webimagemconvenio boolean,
    fil_webimagemdestino boolean,
    fil_webemailconvenio boolean,
    fil_webemaildestino boolean,
    fil_webemailentidade boolean,
    fil_webemailmedico boolean,
    fil_webemailpaciente boolean,
    fil_incentivofiscal boolean,
    fil_enviarsms boolean,
    fil_enviaremail boolean,
    fil_smsaniversario boolean,
    fil_smsresultados boolean,
    fil_agruparmultiguiasms boolean,
    fil_smssenhaweb boolean,
    fil_smsrecoleta boolean,
    fil_smsrequisicao boolean,
    fil_smsresumofinanceiro boolean,
    fil_emailaniversario boolean,
    fil_emailresultados boolean,
    fil_agruparmultiguiaemail boolean,
    fil_emailsenhaweb boolean,
    fil_emailrecoleta boolean,
    fil_emailrequisicao boolean,
    fil_emailproposta boolean,
    fil_emailcotacao boolean,
    fil_emailnfse boolean,
    fil_emailresultadopdf boolean,
    fil_emailcertificadoanalise boolean,
    fil_emailentrega boolean,
    fil_emailparacontatos boolean,
    fil_emailsenhawebmedico boolean,
    fil_enviarpushapp boolean,
    fil_enviarwhatsapp boolean,
    fil_agrupamultiguiapushapp boolean,
    fil_pushaniversario boolean,
    fil_pushresultados boolean,
    fil_pushrecoleta boolean,
    fil_pushrequisicao boolean,
    fil_pushagendamento boolean,
    fil_pushdiasagendamento boolean,
    fil_whatsappaniversario boolean,
    fil_whatsappresultados boolean,
    fil_agruparmultiguiawhatsapp boolean,
    fil_whatsappsenhaweb boolean,
    fil_whatsapprecoleta boolean,
    fil_whatsappresumofinanceiro boolean,
    fil_whatsapprequisicao boolean,
    fil_whatsappagendamento boolean,
    fil_whatsappdiasagendamento boolean,
    fil_validadecertificadort date,
    fil_validadecertificadortsub date,
    fil_padraolayoutnfse integer,
    fil_webrequisicaopagina integer,
    fil_descricao text,
    fil_razaosocial text,
    cid_codigo integer,
    fil_cnpj text,
    fil_endereco text,
    fil_complemento text,
    bai_codigo text,
    fil_cep text,
    fil_fone text,
    fil_fax text,
    fil_responsavel text,
    fil_site text,
    fil_email text,
    fil_baseweb text,
    fil_incompletoweb text,
    fil_proibidoweb text,
    fil_responsavelweb text,
    fil_devedorweb text,
    fil_tipobase text,
    fil_cnes text,
    fil_webimagemassinatura text,
    fil_perguntas text,
    fil_regimetributacao text,
    fil_cnae text,
    fil_inscricaomunicipal text,
    usr_codestoque text,
    usr_codcompras text,
    fil_frasesmsaniversario text,
    fil_frasesmsresultados text,
    fil_frasesmssenhaweb text,
    fil_frasesmsrecoleta text,
    fil_frasesmsrequisicao text,
    fil_fonessmsresumo text,
    fil_fraseemailaniversario text,
    fil_fraseemailresultados text,
    fil_fraseemailsenhaweb text,
    fil_fraseemailrecoleta text,
    fil_fraseemailrequisicao text,
    fil_fraseemailproposta text,
    fil_fraseemailcotacao text,
    fil_fraseemailnfse text,
    fil_configuracaoemail text,
    fil_emailassuntoaniversario text,
    fil_emailassuntorecoleta text,
    fil_emailassuntoresultados text,
    fil_emailassuntosenhaweb text,
    fil_assuntoemailrequisicao text,
    fil_assuntoemailproposta text,
    fil_assuntoemailcotacao text,
    fil_assuntoemailnfse text,
    fil_certificadort text,
    fil_certificadortsub text,
    fil_senhart text,
    fil_senhartsub text,
    fil_motivocertificado text,
    fil_localcertificado text,
    fil_logocertificadort text,
    fil_logocertificadortsub text,
    fil_fraseemailresultadopdf text,
    fil_assuntoemailresultadopdf text,
    fil_fraseemailcertificadoanalise text,
    fil_assuntoemailcertificadoanalise text,
    fil_fraseemailentrega text,
    fil_assuntoemailentrega text,
    fil_tipocertificacao text,
    fil_confignfse text,
    lae_codigo integer,
    fil_fraseemailsenhawebmedico text,
    fil_assuntoemailsenhawebmedico text,
    fil_frasepushaniversario text,
    fil_frasepushresultados text,
    fil_frasepushrecoleta text,
    fil_frasepushrequisicao text,
    fil_frasepushagendamento text,
    fil_titulopushaniversario text,
    fil_titulopushresultados text,
    fil_titulopushrecoleta text,
    fil_titulopushrequisicao text,
    fil_titulopushagendamento text,
    fil_frasewhatsappaniversario text,
    fil_frasewhatsappresultados text,
    fil_frasewhatsappsenhaweb text,
    fil_frasewhatsapprecoleta text,
    fil_frasewhatsapprequisicao text,
    fil_frasewhatsappagendamento text,
    fil_whatsappfoneresumo text,
    fil_codigpushapp text,
    fil_titulopushapp text,
    fil_subtitulopushapp text,
    fil_mensagempushapp text,
    fil_smsagendamento text,
    fil_frasesmsagendamento text,
    fil_emailagendamento text,
    fil_fraseemailagendamento text,
    fil_assuntoemailagendamento text,
    fil_naocompornfsefisica text,
    fil_naocompornfsejuridica text,
    fil_smsdiasagendamento text,
    fil_whatsapphorainicial text,
    fil_whatsapphorafinal text,
    fil_whatsapphoraresumo text,
    fil_whatsapphoraaniversario text,
    fil_smshoraresumofinanceiro time,
    fil_smshorainicial time,
    fil_smshorafinal time,
    fil_smshoraaniversario time,
    fil_emailhoraaniversario time,
    fil_smshorariodiasagendamento time,
    fil_pushhoraaniversario time,
    fil_pushhorainicial time,
    fil_pushhorafinal time,
    fil_pushhorariodiasagendamento time,
    fil_whatsapphoradiasagendamento time,
    fil_whatsapphoraresumofinanceiro timestamp,
    fil_foneswhatsappresumo text,
    fil_configsaolucas text,
    fil_xmldmed text,
    fil_pushresumofinanceiro text,
    fil_enviarpush boolean default false,
    fil_integracaorecebida text,
    fil_logintegracaorecebido text,
    fil_integracaogerada text,
    primary key (fil_codigo)
);

create table estacoes (
    est_codigo integer primary key,
    est_descricao text,
    est_web boolean default false,
    est_expfiliais boolean default false,
    est_integrar boolean default false,
    est_pathintegracao integer,
    est_tempointegrar integer,
    fil_codigo integer,
    est_exportaemail boolean default false,
    est_aplicativo boolean default false,
    est_tamanhomensagemweb integer,
    est_tamanhointegracao integer,
    est_integracaohospital boolean default false,
    est_xmlhospital text,
    est_ultimoacesso timestamp,
    est_enderecomac text,
    est_backup text,
    est_sms boolean default false
);
create sequence estacoes_sequence;

create table cidades (
    cid_codigo integer,
    cid_nome text,
    cid_uf text,
    fil_codigo integer,
    cid_codigoibge integer,
    cid_emaillaudooficial text,
    primary key (fil_codigo, cid_codigo)
);

create table bairro (
    fil_codigo integer,
    bai_codigo text,
    bai_descricao text,
    primary key (fil_codigo, bai_codigo)
);

create table labexterno (
    fil_codigo integer,
    lae_codigo integer,
    lae_descricao text,
    lae_protocolo text,
    lae_inativo boolean,
    lae_conferirautomatico boolean default false,
    usr_codconferir text,
    lae_codigomodeloweb integer,
    lae_agruparmultiguias boolean default false,
    lae_configuracao text,
    lae_contato text,
    lae_email text,
    lae_site text,
    lae_fone text,
    lae_responsavel text,
    set_codigo integer,
    met_codigo integer,
    prz_codigo integer,
    lae_ultimaimportacaoexames timestamp,
    lae_ignorarcopiaconfiguracao boolean default false,
    primary key (fil_codigo, lae_codigo)
);

create table filiaisweb (
    fil_codigo integer,
    fil_kodigo integer
);

create table usuario (
    usr_codigo text primary key,
    usr_senha text,
    usr_nome text,
    fil_codigo integer,
    usr_alterasenha boolean default false,
    usr_dataultimasenha date,
    usr_inativo boolean default false,
    usr_lastdtlogin date,
    usr_lasttimelogin time,
    usr_digital text,
    usr_assinatura text,
    usr_codcoletor text,
    usr_textoassinaturadigital text,
    tpu_codigo integer,
    usr_foto text,
    usr_assinaturaweb text,
    usr_mensagemweb boolean default false,
    usr_datainativo date,
    usr_certificado text,
    usr_senhacertificado text,
    usr_validadecertificado date
);

create table usuarioacesso (
    usr_codigo text,
    ass_codigo bigint
);

create table usuariologin (
    usr_codigo text,
    ulo_datahoralogin timestamp,
    ulo_datahoralogout timestamp,
    est_codigo integer,
    ulo_codigo text
);

create table usuariofilial (
    usr_codigo text,
    fil_codigo integer
);

create table usuarioparametro (
    usr_codigo text,
    upa_parametro text,
    upa_valor text
);

create table usuariocompromisso (
    uco_codigo serial primary key,
    usr_codigo text,
    uco_titulo text,
    uco_lembrado boolean default false,
    uco_datahora timestamp,
    uco_tempolembrete integer,
    uco_duracao integer,
    uco_assunto text,
    uco_encerramento timestamp,
    uco_codigopai integer
);

create table contacorrente (
    fil_codigo integer,
    cco_reduzido integer,
    cco_inativa boolean default false,
    cco_conta text,
    ccu_reduzidodebito integer,
    ccu_reduzidocredito integer,
    plc_reduzidodespesa integer,
    plc_reduzidoreceita integer,
    cco_tipo text,
    cco_titular text,
    cco_sldinicial numeric,
    cco_dtsldinicial date,
    age_codigo text,
    bac_codigo integer,
    hpa_codigo integer,
    primary key (fil_codigo, cco_reduzido)
);

create table convenios (
    fil_codigo integer,
    con_codigo integer,
    con_integracaohospital text,
    con_tipointegracaooperadora text,
    con_integracaooperadora text,
    con_fantasia text,
    con_cnpjcpf text,
    con_cnpjintegralimposto boolean default false,
    cel_codigo integer,
    con_tipopessoa text,
    con_labapoio boolean default false,
    con_ordemfatura text,
    con_imprimircomprovante boolean default false,
    con_imprimircapa boolean default false,
    con_imprimiranexo boolean default false,
    con_imprimirrecibo boolean default false,
    con_imprimiretqcoleta boolean default false,
    con_imprimiretqtriagem boolean default false,
    con_imprimirtermo boolean default false,
    con_filiaisproibidas text,
    des_codigo text,
    bai_codigo text,
    cid_codigo integer,
    con_cep text,
    con_fone text,
    con_email1 text,
    con_endereco text,
    con_endcobranca text,
    con_fax text,
    con_inscrest text,
    con_inscmunic text,
    con_razao text,
    con_contato text,
    con_numeroendereco text,
    con_codigoans text,
    col_codigo text,
    con_valorch numeric,
    con_percpgto numeric,
    pri_codigo integer,
    con_observ text,
    con_tppgto text,
    con_norma text,
    con_descexame boolean default false,
    con_fatfmaterial boolean default false,
    con_fatfiliais boolean default false,
    con_mora numeric,
    con_multa numeric,
    con_impbloqueto boolean default false,
    con_viasfatura integer,
    con_nrexames integer,
    con_nr1via integer,
    con_nr2via integer,
    con_cobrexame boolean default false,
    con_tpcalcfatu text,
    con_titdep text,
    con_maskcart text,
    con_informarmat boolean default false,
    tpe_codigo integer,
    cid_codcobranca integer,
    con_complemento text,
    con_tipologradouroendereco text,
    con_numeroendcobranca text,
    con_tipologradouroendcobranca text,
    con_cepcobranca text,
    con_complcobranca text,
    bai_codcobranca text,
    con_valorfilme numeric,
    con_site text,
    con_email2 text,
    con_tpcalcch text,
    con_guia text,
    con_fileposini integer,
    con_fileposfim integer,
    con_modfatura text,
    con_bonus numeric,
    con_cobrmaterial boolean default false,
    lay_codigo integer,
    con_senhaweb text,
    con_proibidoweb boolean default false,
    con_validadeguia boolean default false,
    con_codigoguia boolean default false,
    con_diasvalidade integer,
    con_acrescimo numeric,
    con_proibido boolean default false,
    con_apoiosemetiqueta boolean default false,
    con_faturaeletronica text,
    con_percpgtomaterial numeric,
    con_apoiodias integer,
    con_minimorequisicao numeric,
    con_adicionalminimorequisicao numeric,
    con_qtdecolunas integer,
    con_apoiado boolean default false,
    con_apoiomudamodelo text,
    lay_codigoapoio integer,
    con_imprimirprotocolo boolean default false,
    con_mudardatafatura boolean default false,
    con_descontoporte numeric,
    con_descontouco numeric,
    con_acrescimoporte numeric,
    con_acrescimouco numeric,
    con_datacadastro timestamp,
    usr_codigo text,
    con_imprimirresumo boolean default false,
    con_faturaagrupada boolean default false,
    con_modeloresumo text,
    con_exigevalidadecarteira boolean default false,
    con_exigenomeplano boolean default false,
    con_exigeunidadesaude boolean default false,
    con_reajuste text,
    con_precosdiferenciados boolean default false,
    con_examesporguia integer,
    con_bloquearlaudoapoio boolean default false,
    con_solicitarcaixaapoio boolean default false,
    con_diasrecebimentocaixa text,
    con_qtderecebimentocaixa text,
    rot_codigo integer,
    con_tipopolitica text,
    con_bloqueiopolitica text,
    con_valorcota numeric,
    con_valorcredito numeric,
    con_zerarpolitica text,
    con_agrupaambguia boolean default false,
    con_perguntarpercbalcao boolean default false,
    con_imprimirfaltamaterialguia boolean default false,
    con_incluirmedicoapoiado boolean default false,
    con_importarconvenioapoio boolean default false,
    con_naoeditarlaudoapoio boolean default false,
    con_faturarrecoleta boolean default false,
    con_usaragendamentopolitica boolean default false,
    con_percvalorminimo numeric,
    lae_codigo integer,
    con_pesquisarelegibilidade boolean default false,
    con_solicitartiss boolean default false,
    con_statustiss boolean default false,
    con_configelegibilidade text,
    con_configsolicitadotiss text,
    con_configstatustiss text,
    con_imprimiranexocobranca boolean default false,
    con_imprimirguia boolean default false,
    con_gerarguiarequisicao boolean default false,
    con_ignorardestinoestacao boolean default false,
    con_ignorarcoletaestacao boolean default false,
    con_exigircartaosus boolean default false,
    con_configcancelartiss text,
    con_exigirvalorminimo boolean default false,
    con_mascaratoken text,
    con_exigirtoken boolean default false,
    con_utilizarcasasdecimais boolean default false,
    con_tipoarredondamentopreco integer,
    con_casasprecoexame integer,
    con_solicitarsenhatiss boolean default false,
    con_configsolicitarsenhatiss text,
    con_confirmartiss boolean default false,
    con_configconfirmadotiss text,
    con_cancelartiss boolean default false,
    con_bloquearpushexamepronto text,
    con_bloquearpushrecoleta text,
    con_bloquearpushaniversario text,
    con_bloquearwhatsappexamepronto text,
    con_bloquearwhatsapprecoleta text,
    con_bloquearwhatsappaniversario text,
    con_bloquearsmsexamepronto text,
    con_bloquearsmsrecoleta text,
    con_bloquearsmsaniversario text,
    con_modeloguiasolicitado text,
    con_cei text,
    con_respostafatura boolean default false,
    con_permitirpesquisaapoio boolean default false,
    primary key (fil_codigo, con_codigo)
);

create table logoffline (
    fil_codigo integer,
    fil_coddestino integer,
    off_operacao text,
    off_codigo bigint,
    off_datahora timestamp,
    off_exportado boolean default false,
    off_codigoarquivo bigint,
    usr_codigo text
);

create table erroparada (
    err_data timestamp,
    err_usuario text,
    err_motivo text,
    err_codigo serial
);

create table usuarioconectado (
    usc_oid integer,
    usc_login text,
    usc_estacao text,
    usc_datahora timestamp,
    usc_filial integer
);

-- Cadastros

create table acessowebfilialrol (
    fil_codigo integer
);

create table alahospital (
    fil_codigo integer,
    ala_descricao text,
    ala_codigo text
);

create table categoriaprodutoalimentos (
    fil_codigo integer,
    cpl_codigo integer,
    cpl_descricao text
);

create table cid10 (
    c10_codigo text,
    c10_descricao text
);

create table coletas (
    fil_codigo integer,
    col_codigo text,
    col_descricao text,
    cid_codigo integer,
    col_cep text,
    col_complemento text,
    col_endereco text,
    col_fone text,
    bai_codigo text,
    col_comissao numeric,
    col_descontoproducao numeric,
    col_marcarexterno boolean default false
);

create table destino (
    fil_codigo integer,
    des_codigo text,
    des_descricao text,
    des_impressora text,
    des_naoimprimir boolean default false,
    cid_codigo integer,
    des_cep text,
    des_complemento text,
    des_endereco text,
    des_fone text,
    bai_codigo text,
    des_enviarweb boolean default false,
    des_protocolo text,
    des_conectarweb boolean default false,
    des_senhaweb text,
    des_solicitarprp boolean default false,
    des_solicitarcomplemento boolean default false,
    des_comissao numeric,
    des_descontoproducao numeric,
    des_bloquearsmsexamepronto boolean default false,
    des_bloquearsmsrecoleta boolean default false,
    des_bloquearemailexamepronto boolean default false,
    des_bloquearpushrecoleta boolean default false,
    des_bloquearpushexamepronto boolean default false,
    des_bloquearemailrecoleta boolean default false,
    des_bloquearwhatsappexamepronto boolean default false,
    des_bloquearwhatsapprecoleta boolean default false,
    des_horasaida time,
    des_horasaidasabado time
);

create table destinoconvlayout (
    lay_codigo integer,
    con_codigo integer,
    des_codigo text,
    fil_codigo integer,
    dcl_copiaslaudo integer
);

create table entidade (
    fil_codigo integer,
    ent_codigo integer,
    ent_fantasia text,
    ent_razaosocial text,
    ent_cpfcnpj text,
    ent_tipopessoa text,
    ent_rgie text,
    ent_tipo text,
    ent_endereco text,
    ent_complemento text,
    ent_cep text,
    ent_fone text,
    ent_fax text,
    ent_celular text,
    ent_email text,
    ent_site text,
    ent_nomecontato text,
    ent_fonecontato text,
    ent_senhaweb text,
    ent_cargo text,
    ent_xmlintegracao text,
    ent_numeroendereco text,
    ent_tipologradouroendereco text,
    ent_datahora timestamp,
    ent_datanascimento timestamp,
    cid_codigo integer,
    bai_codigo text,
    ent_inativo boolean default false,
    ent_tipofornecedor text,
    ent_observacao text
);

create table especialidades (
    fil_codigo integer,
    esp_codigo integer,
    esp_descricao text
);

create table especie (
    fil_codigo integer,
    epc_codigo integer,
    epc_descricao text,
    epc_cientifico text
);

create table feriados (
    fer_dia date,
    fer_motivo text,
    fer_fixo boolean default false,
    fer_permitiragendamento boolean default false,
    fil_codigo integer
);

create table filialacessorol (
    fil_codigo integer,
    far_celular text,
    far_nome text,
    far_cpf text,
    far_senhaweb text,
    far_bloqueado boolean default false,
    far_databloqueado date
);

create table filialfatura (
    fil_codigo integer,
    con_codigo integer,
    fil_codfat integer,
    con_codfat integer
);

create table filialimposto (
    fil_codigo integer,
    fim_imposto text,
    fim_valorinicial numeric,
    fim_valorfinal numeric,
    fim_valoraplicar numeric
);

create table fraseagendamentopush (
    fpu_dias integer,
    fpu_mensagem text,
    fpu_titulo text,
    fil_codigo integer
);

create table fraseagendamentosms (
    frg_dias integer,
    frg_mensagem text,
    fil_codigo integer
);

create table fraseagendamentowhatsapp (
    fwp_dias integer,
    fwp_campos text,
    fil_codigo integer
);

create table historicopadrao (
    fil_codigo integer,
    hpa_codigo integer,
    hpa_descricao text,
    hpa_permitedescrever boolean default false
);

create table identidadegenero (
    ige_descricao text,
    ige_codigo integer
);

create table identificadorlamina (
    fil_codigo integer,
    ide_codigo integer,
    ide_descricao text,
    ide_sigla text,
    ide_sequence text
);

create table layout (
    fil_codigo integer,
    lay_codigo integer,
    lay_descricao text,
    lay_cabec text,
    lay_tipolaudo text,
    lay_comprovante text,
    lay_tipocomprovante text,
    lay_carteira text,
    lay_tipocarteira text,
    lay_cabecmapa text,
    lay_tipomapa text,
    lay_orcamento text,
    lay_tipoorcamento text,
    lay_recibo text,
    lay_tiporecibo text,
    lay_etqcol text,
    lay_tipoetqcol text,
    lay_etqtri text,
    lay_tipoetqtri text,
    lay_capa text,
    lay_tipocapa text,
    lay_geral text,
    lay_tipogeral text,
    lay_anexo text,
    lay_tipoanexo text,
    lay_anexocobranca text,
    lay_tipoanexocobranca text,
    lay_atacompanha text,
    lay_tipoatacompanha text,
    lay_atpaciente text,
    lay_tipoatpaciente text,
    lay_etqapoio text,
    lay_tipoetqapoio text,
    lay_laudoweb text,
    lay_tipolaudoweb text,
    lay_tipoproposta text,
    lay_proposta text,
    lay_tipoidentificacaocoleta text,
    lay_identificacaocoleta text,
    lay_termoconsentimento text,
    lay_tipotermoconsentimento text,
    lay_notificacao text,
    lay_etiquetasoroteca text,
    lay_tipoetiquetasoroteca text,
    lay_etiquetalamina text,
    lay_tipoetiquetalamina text,
    lay_etiquetaestoque text,
    lay_tipoetiquetaestoque text,
    lay_recibocaixa text,
    lay_tiporecibocaixa text,
    lay_etiquetacaixa text,
    lay_tipoetiquetacaixa text,
    lay_capalaudo text,
    lay_tipocapalaudo text,
    lay_etiquetalaudo text,
    lay_tipoetiquetalaudo text,
    lay_recepcaoamostra text,
    lay_tiporecepcaoamostra text,
    lay_etiquetatubosoroteca text,
    lay_tipoetiquetatubosoroteca text,
    lay_tipodadosbrutos text,
    lay_dadosbrutos text,
    lay_tipoincerteza text,
    lay_incerteza text,
    lay_pesquisafornecedor text,
    lay_tipopesquisafornecedor text
);

create table medico (
    fil_codigo integer,
    med_crm text,
    cid_codigo integer,
    med_nome text,
    med_abrev text,
    med_observ text,
    med_tipo text,
    med_comissao numeric,
    med_cep text,
    med_complemento text,
    med_endereco text,
    med_numeroendereco text,
    med_tipologradouroendereco text,
    med_celular text,
    med_fax text,
    med_fone text,
    bai_codigo text,
    med_uf text,
    med_email text,
    med_site text,
    med_senhaweb text,
    med_cpf text,
    med_conselho text,
    med_cbo text,
    med_datanascimento date,
    med_mensagem text,
    cel_codigo integer,
    med_bloquearsmsexamepronto boolean default false,
    med_bloquearsmsrecoleta boolean default false,
    med_bloquearemailexamepronto boolean default false,
    med_bloquearemailrecoleta boolean default false,
    med_bloquearpushrecoleta boolean default false,
    med_bloquearpushexamepronto boolean default false,
    med_bloquearwhatsappexamepronto boolean default false,
    med_bloquearwhatsapprecoleta boolean default false,
    med_inativo boolean default false,
    unique (fil_codigo, med_crm, med_conselho, med_uf)
);

create table medicocontato (
    fil_codigo integer,
    mct_codigo integer,
    med_crm text,
    med_conselho text,
    med_uf text,
    mct_nome text,
    mct_email text,
    mct_enviaremail boolean default false
);

create table medicoconvenio (
    con_codigo integer,
    mco_comissao numeric,
    fil_codigo integer,
    med_conselho text,
    med_crm text,
    med_uf text
);

create table medicoconvenioproibido (
    fil_codigo integer,
    con_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text
);

create table medicoconveniotiss (
    fil_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    con_convenio integer,
    mec_codigooperadora text,
    con_codigo integer
);

create table medicodestino (
    fil_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    des_codigo text,
    mde_tipo text
);

create table medicoespecialidades (
    fil_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    esp_codigo integer
);

create table medicoexameweb (
    fil_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    exa_codigo text,
    mew_proibido integer
);

create table modelotermoconsentimento (
    fil_codigo integer,
    mtc_codigo integer,
    lay_codigo integer,
    mmt_tipo text,
    mmt_formato text,
    mmt_padrao boolean default false
);

create table motivoalteracao (
    fil_codigo integer,
    mva_codigo integer,
    mva_descricao text,
    mva_exigirmotivo boolean default false
);

create table motivocontato (
    fil_codigo integer,
    mct_codigo integer,
    mct_descricao text,
    mct_exigeobservacao boolean default false
);

create table motivodecontato (
    fil_codigo integer
);

create table pais (
    pai_codigo integer,
    pai_nome text,
    fil_codigo integer
);

create table prioridade (
    fil_codigo integer,
    pri_codigo integer,
    pri_descricao text,
    pri_impressora text,
    pri_separar boolean default false
);

create table produtoalimentos (
    pal_codigo integer,
    pal_descricao text,
    fil_codigo integer,
    cpl_codigo integer
);

create table raca (
    fil_codigo integer,
    epc_codigo integer,
    rac_codigo integer,
    rac_descricao text,
    rac_cientifico text
);

create table responsavelcertificado (
    fil_codigo integer,
    usr_codigo text
);

create table rota (
    fil_codigo integer,
    rot_codigo integer,
    rot_descricao text,
    rot_responsavel text
);

create table salaatendimento (
    fil_codigo integer,
    sal_descricao text,
    sal_codigo integer,
    sal_qtdecoletadores integer,
    sal_apresentarcontador boolean default false,
    sal_intervalopadrao integer,
    sal_agendardomingo boolean default false,
    sal_intervalodomingo integer,
    sal_horainicialdomingo time,
    sal_horafinaldomingo time,
    sal_agendarsegunda boolean default false,
    sal_intervalosegunda integer,
    sal_horainicialsegunda time,
    sal_horafinalsegunda time,
    sal_agendarterca boolean default false,
    sal_intervaloterca integer,
    sal_horainicialterca time,
    sal_horafinalterca time,
    sal_agendarquarta boolean default false,
    sal_intervaloquarta integer,
    sal_horainicialquarta time,
    sal_horafinalquarta time,
    sal_agendarquinta boolean default false,
    sal_intervaloquinta integer,
    sal_horainicialquinta time,
    sal_horafinalquinta time,
    sal_agendarsexta boolean default false,
    sal_intervalosexta integer,
    sal_horainicialsexta time,
    sal_horafinalsexta time,
    sal_agendarsabado boolean default false,
    sal_intervalosabado integer,
    sal_horainicialsabado time,
    sal_horafinalsabado time,
    sal_inativa boolean default false,
    sal_horainicialpadrao time,
    sal_horafinalpadrao time,
    sal_utilizarhorarios boolean default false,
    sal_horaalmocoinicio time,
    sal_horaalmocofinal time,
    sal_horaalmocoinicialdomingo time,
    sal_horaalmocofinaldomingo time,
    sal_horaalmocoinicialsegunda time,
    sal_horaalmocofinalsegunda time,
    sal_horaalmocoinicialterca time,
    sal_horaalmocofinalterca time,
    sal_horaalmocoinicialquarta time,
    sal_horaalmocofinalquarta time,
    sal_horaalmocoinicialquinta time,
    sal_horaalmocofinalquinta time,
    sal_horaalmocoinicialsexta time,
    sal_horaalmocofinalsexta time,
    sal_horaalmocoinicialsabado time,
    sal_horaalmocofinalsabado time
);

create table tagsresultadoanterior (
    tag_nome text,
    tag_excluido boolean default false,
    fil_codigo integer,
    exa_codigo text
);

create table termoconsentimento (
    fil_codigo integer,
    mtc_codigo integer,
    mtc_descricao text,
    mtc_inativo boolean default false,
    unique (fil_codigo, mtc_codigo)
);

create table unidadesaude (
    fil_codigo integer,
    uns_codigo text,
    uns_descricao text,
    uns_endereco text,
    uns_complemento text,
    uns_cep text,
    uns_fone text,
    cid_codigo integer,
    bai_codigo text,
    uns_sequencialequipe text,
    uns_areaequipe text,
    uns_integracaoids text
);

-- Convenios e tabelas de preco

create table adicionalfatura (
    adc_codigo integer,
    fil_codigo integer,
    con_codigo integer,
    adc_vlrinicial numeric,
    adc_vlrfinal numeric,
    adc_vlradicional numeric,
    adc_ispercentual boolean default false
);

create table coletastaxa (
    fil_codigo integer,
    tax_codigo integer,
    col_codigo text,
    tta_automatica boolean default false
);

create table convenioapoiado (
    fil_codigo integer,
    con_codigo integer,
    cap_convenioapoiado integer,
    cap_convenioapoio integer
);

create table conveniocotaexame (
    fil_codigo integer,
    con_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    met_codigo integer,
    cct_quantidade numeric
);

create table conveniocotaexamesituacao (
    fil_codigo integer,
    con_codigo integer,
    sit_codigo integer
);

create table conveniodesconto (
    fil_codigo integer,
    con_codigo integer,
    cde_desconto numeric,
    tpu_codigo integer
);

create table convenioentidade (
    fil_codigo integer,
    con_codigo integer,
    ent_codigo integer,
    fpg_codigo integer,
    cen_comissao numeric,
    cen_tipoparcela text,
    cen_tipopagamento text,
    cen_comissaodiafixo integer
);

create table convenioignorarecebimento (
    fil_codigo integer,
    con_codigo integer,
    cir_data date,
    cir_motivo text,
    usr_codigo text,
    cir_quantidade numeric
);

create table conveniomatricula (
    fil_codigo integer,
    con_codigo integer,
    cma_contador integer,
    cma_mascara text,
    cma_operacao text
);

create table conveniomensagem (
    fil_codigo integer,
    con_codigo integer,
    cme_codigo serial,
    usr_codigo text,
    cme_mensagem text,
    cme_data timestamp,
    cme_exportado boolean default false,
    cme_titulo text,
    cme_dataleitura timestamp
);

create table convenioscontatos (
    fil_codigo integer,
    con_codigo integer,
    coc_codigo integer,
    coc_nome text,
    coc_fone text,
    coc_celular text,
    coc_cargo text,
    coc_email text
);

create table convenioshistoricocota (
    fil_codigo integer,
    con_codigo integer,
    chc_codigo serial,
    chc_datahora timestamp,
    chc_tipopolitica text,
    chc_bloqueiopolitica text,
    chc_zerarpolitica text,
    chc_valoratual numeric,
    chc_valoranterior numeric,
    chc_saldo numeric,
    usr_codigo text
);

create table conveniospreco (
    fil_codigo integer,
    con_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    cpr_valor numeric,
    cpr_percentual numeric,
    tpe_codigo integer,
    tpp_codigo text,
    tpp_porte text
);

create table conveniosrepasse (
    fil_codigo integer,
    con_codigo integer,
    con_codrepasse integer,
    cre_tipocalculo text
);

create table conveniostaxa (
    fil_codigo integer,
    tax_codigo integer,
    con_codigo integer,
    tco_automatica boolean default false
);

create table conveniosvencimento (
    fil_codigo integer,
    con_codigo integer,
    cpv_diavenc integer
);

create table conveniounidadesaude (
    fil_codigo integer,
    con_codigo integer,
    uns_codigo text,
    cus_qtdeexame numeric
);

create table conversaounidade (
    unm_coddestino text,
    unm_codigo text,
    fil_codigo integer,
    cun_fator numeric,
    cun_operacao text
);

create table despcobranca (
    con_codigo integer,
    fil_codigo integer,
    dco_codigo integer,
    dco_vlrmin numeric,
    dco_vlrmax numeric,
    dco_vlrcobranca numeric,
    dco_ispercentual boolean default false
);

create table destinotaxa (
    fil_codigo integer,
    des_codigo text,
    tax_codigo integer,
    tde_automatica boolean default false
);

create table detalhetabelapreco (
    tpe_codigo integer,
    dtp_valor numeric,
    dtp_codamb text,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    dtp_proibido boolean default false,
    dtp_percentual numeric,
    tpp_porte text,
    met_codigo integer,
    dtm_codamb text,
    dtm_valor numeric,
    dtm_percentual numeric,
    dtm_proibido boolean default false
);

create table detalhetabelaprecometodologia (
    fil_codigo integer,
    tpe_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    met_codigo integer,
    dtm_valor numeric,
    dtm_codamb text,
    dtm_proibido boolean default false,
    dtm_percentual numeric,
    tpm_porte text,
    tpp_porte text
);

create table examematcoletataxa (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    tax_codigo integer
);

create table orcamentotaxa (
    fil_codigo integer,
    orc_codigo integer,
    tax_codigo integer,
    ota_valor numeric,
    ota_quantidade numeric
);

create table requisicaotaxa (
    fil_codigo integer,
    req_codigo integer,
    tax_codigo integer,
    rtx_origem integer,
    rtx_valor numeric
);

create table tabelaprecoexames (
    fil_codigo integer,
    tpe_codigo integer,
    tpe_descricao text,
    tpe_valorch numeric,
    tpe_tabelaans text,
    tpe_moeda text,
    tpe_uco numeric,
    tpe_tipocbhpm boolean default false,
    tpe_tabservicotiss text,
    unique (fil_codigo, tpe_codigo)
);

create table tabelaprecoexamesporte (
    fil_codigo integer,
    tpe_codigo integer,
    tpp_porte text,
    tpp_valor numeric
);

create table tabelaprecoexamesusuario (
    teu_codigo integer,
    fil_codigo integer,
    tpe_codigo integer,
    usr_codigo text,
    teu_datahora timestamp,
    teu_alteracao text
);

create table taxa (
    fil_codigo integer,
    tax_codigo integer,
    tax_descricao text,
    tax_valor numeric
);

-- Exames, materiais, setores e laudos

create table agrupaexameconvenio (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    con_codigo integer,
    aec_tipo text,
    aec_ignorarconvenio boolean default false,
    aec_ignorarmaterial boolean default false,
    aec_calcularpacote boolean default false,
    aec_calculapacote text,
    primary key (fil_codigo, exa_codigo, mco_codigo, con_codigo, aec_tipo)
);

create table agrupasituacao (
    fil_codigo integer,
    con_codigo integer,
    sit_codigo integer,
    asi_ignorarconvenio boolean default false,
    primary key (fil_codigo, sit_codigo, con_codigo)
);

create table embalagemproduto (
    fil_codigo integer,
    emb_codigo integer,
    emb_descricao text
);

-- os exames do agrupamento vao com ele: AgrupaRequisicao e AgrupaFaturamento gravam (de novo) e excluem so a
-- linha de agrupaexameconvenio
create table exameagrupaexameconvenio (
    fil_codigo integer,
    con_codigo integer,
    sit_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    exa_kodigo text,
    mco_kodigo integer,
    aec_tipo text,
    foreign key (fil_codigo, exa_codigo, mco_codigo, con_codigo, aec_tipo) references agrupaexameconvenio on delete cascade
);

-- os exames do agrupamento vao com ele: AgrupaSituacao grava (de novo) e exclui so a linha de agrupasituacao
create table exameagrupasituacao (
    fil_codigo integer,
    con_codigo integer,
    sit_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    foreign key (fil_codigo, sit_codigo, con_codigo) references agrupasituacao on delete cascade
);

create table examecoletadestino (
    col_codigo text,
    des_codigo text,
    fil_codigo integer,
    exa_codigo text
);

create table examehis (
    his_codigo integer,
    fil_codigo integer,
    exa_codigo text
);

create table examehistorico (
    exa_codigo text,
    fil_codigo integer,
    his_codigo integer
);

create table examelayout (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    lay_codigo integer,
    ela_idadefim integer,
    ela_idadeini integer,
    ela_idadefimtipo text,
    ela_idadeinitipo text,
    ela_padrao boolean default false
);

create table examelayoutmetodo (
    fil_codigo integer,
    exa_codigo text,
    lay_codigo integer,
    mco_codigo integer,
    ela_idadeini integer,
    ela_idadefim integer,
    ela_idadeinitipo text,
    ela_idadefimtipo text,
    met_codigo integer,
    elm_formato text,
    elm_normal text,
    elm_exportartexto text,
    elm_dadosbrutos text,
    elm_mapa text,
    elm_exportatexto text
);

create table examelayoutmetodoincerteza (
    fil_codigo integer,
    exa_codigo text,
    lay_codigo integer,
    mco_codigo integer,
    ela_idadeini integer,
    ela_idadefim integer,
    ela_idadeinitipo text,
    ela_idadefimtipo text,
    met_codigo integer,
    eli_ordem integer,
    eli_descricao text,
    eli_xml text
);

create table examematcoleta (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    prz_codigo integer,
    met_codigo integer,
    emc_default boolean default false,
    emc_instrucaocoleta text,
    emc_quantidadelaminas integer,
    emc_solicitarjejum boolean default false,
    emc_obrigadum boolean default false,
    emc_obrigapeso boolean default false,
    emc_obrigaaltura boolean default false,
    emc_obrigavolume boolean default false,
    emc_obrigatempodiurese boolean default false,
    emc_limitequantificacao text,
    emc_referencia text,
    emc_pergunta text,
    emc_preparo text,
    emc_prepamostra text,
    emc_inadequada text,
    emc_ordem integer,
    emc_pagina integer,
    emc_codigocbhpm text,
    emc_codigoamb text,
    emc_conservacao text,
    emc_diasconserva integer,
    emc_temperaturainicial text,
    emc_temperaturafinal text,
    emc_procedimento text,
    emc_obrigamedicamento boolean default false,
    emc_instrcoleta text,
    emc_marcarexterno boolean default false,
    emc_mensagem text,
    emc_proibido boolean default false,
    emc_xmllabexterno text,
    emc_imprimirmapa boolean default false,
    lae_codigo integer,
    emc_proibidoapoio boolean default false,
    emc_temposoroteca integer,
    emc_tipotemposoroteca text,
    emc_obrigafotopaciente boolean default false,
    emc_conservarsoroteca text,
    emc_xmlintegrahospital text,
    emc_obrigabiometriapaciente boolean default false,
    emc_custosimples numeric,
    mco_descricao text,
    mco_abreviatura text,
    emc_exigirprocedencia boolean default false,
    emc_obrigaperiodogestacional boolean default false,
    emc_preparoespecial boolean default false,
    emc_materialcongelado boolean default false,
    emc_duplaconferencia boolean default false
);

create table examematcoletahospital (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    emh_xmlconfiguracao text,
    emh_sistema text
);

create table examematcoletaitemplanilha (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    eip_ordem integer,
    eip_item text
);

create table examematcoletajalis (
    fil_codigo integer,
    lae_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    emc_pergunta text,
    emc_preparo text,
    emc_prepamostra text,
    emc_inadequada text,
    emc_descricaoprazo text,
    emc_descricaometodo text,
    emc_conservacao text,
    emc_diasconserva integer,
    emc_temperaturainicial text,
    emc_temperaturafinal text,
    emc_referencia text,
    emc_solicitarjejum boolean default false,
    emc_obrigamedicamento boolean default false,
    emc_instrcoleta text,
    emc_obrigadum boolean default false,
    emc_obrigapeso boolean default false,
    emc_obrigaaltura boolean default false,
    emc_obrigavolume boolean default false,
    emc_obrigatempodiurese boolean default false,
    emc_descricaomaterial text
);

create table examematcoletalabextdesm (
    fil_codigo integer,
    exa_kodigo text,
    exa_codigo text,
    mco_kodigo integer,
    mco_codigo integer,
    lae_codigo integer,
    eed_condicao text
);

create table examematcoletalabexterno (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    lae_codigo integer,
    met_codigo integer,
    ele_xmllabexterno text,
    ele_padrao boolean default false,
    ele_diasprazo integer,
    ele_valorexame numeric,
    ele_bloqueado boolean default false
);

create table examematconvenioprazo (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    con_codigo integer,
    prz_codigo integer
);

create table examematgrupo (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    grp_codigo text
);

create table examematintdesmembrar (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    int_codigo integer,
    exa_kodigo text,
    mco_kodigo integer,
    emd_ordem integer
);

create table examematinterface (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    int_codigo integer,
    emi_alternativo text,
    emi_material text,
    emi_padrao boolean default false,
    met_codigo integer,
    emi_arredondarvalor integer,
    emi_curva boolean default false,
    emi_bloqueado boolean default false,
    emi_validarresultado boolean default false
);

create table examerede (
    red_xml text,
    fil_codigo integer,
    lae_codigo integer,
    red_codexame text,
    red_codmaterial integer
);

create table exames (
    fil_codigo integer,
    exa_codigo text,
    exa_descricao text,
    exa_idademin integer,
    exa_idademax integer,
    exa_idademintipo text,
    exa_idademaxtipo text,
    exa_sexo text,
    exa_horaentrada text,
    exa_horasaida text,
    exa_autorizacao text,
    exa_inmetro boolean default false,
    exa_filtro text,
    exa_diagnostico text,
    exa_interferencia text,
    exa_sinonimo text,
    exa_proibidoweb integer,
    exa_salvaparcial boolean default false,
    exa_proibido boolean default false,
    exa_qtdeamostras integer,
    exa_soa text,
    exa_coa text,
    usr_codassinaweb text,
    exa_tipobpa text,
    exa_proibidowebpaciente boolean default false,
    exa_proibidowebconvenio boolean default false,
    exa_proibidowebmedico boolean default false,
    exa_proibidowebdestino boolean default false,
    exa_proibidowebfiscal boolean default false,
    exa_proibidowebresponsavel boolean default false,
    exa_servicotiss boolean default false,
    exa_coddespesatiss text,
    exa_undmedidatiss text,
    exa_importarpdf boolean default false,
    exa_corponotificacao text,
    exa_cabecalhonotificacao text,
    unique (fil_codigo, exa_codigo)
);

create table examesalvaro (
    fil_codigo integer,
    lae_codigo integer,
    alv_codexame text,
    alv_codmaterial text,
    alv_descricaoexame text,
    alv_descricaomaterial text,
    alv_xml text
);

create table examesatitude (
    fil_codigo integer,
    lae_codigo integer,
    ati_codexame text,
    ati_codmaterial text,
    ati_descricaoexame text,
    ati_descricaomaterial text,
    ati_xml text
);

create table examesbalague (
    bal_xml text,
    fil_codigo integer,
    bal_codexame integer,
    lae_codigo integer,
    bal_descricaoexame text,
    bal_descricaomaterial text
);

create table examescontrole (
    fil_codigo integer,
    pac_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    exc_data date,
    exc_hora time,
    req_codigo integer,
    exc_resultado text,
    met_codigo integer
);

create table examesdb (
    edb_xml text,
    fil_codigo integer,
    lae_codigo integer,
    edb_codexame text,
    edb_descricaoexame text,
    edb_descricaomaterial text
);

create table examesdelta (
    fil_codigo integer,
    lae_codigo integer,
    del_codexame text,
    del_descricaoexame text,
    del_descricaomaterial text,
    del_xml text
);

create table examesetor (
    exa_codigo text,
    set_codigo integer,
    fil_codigo integer,
    ese_printmapa boolean default false,
    ese_default boolean default false,
    ese_printetqcoleta boolean default false,
    ese_printetqtriagem boolean default false
);

create table examesindlab (
    inl_xml text,
    fil_codigo integer,
    lae_codigo integer,
    inl_codigoexame text,
    inl_descricaoexame text
);

create table examesjalis (
    fil_codigo integer,
    lae_codigo integer,
    exa_codigo text,
    exa_sexo text,
    exa_descricao text,
    exa_horaentrada text,
    exa_horasaida text,
    exa_filtro text,
    exa_dianostico text,
    exa_interferencia text,
    exa_sinonimo text,
    exa_idademax integer,
    exa_idademin integer,
    idademaxtipo text,
    idademintipo text,
    exa_qtdeamostras integer,
    exa_proibido boolean default false,
    exa_diagnostico text
);

create table examesmatconvenio (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    con_codigo integer,
    eco_prazo integer,
    eco_tipo text
);

create table examesmatrix (
    fil_codigo integer,
    lae_codigo integer,
    mar_codexame text,
    mar_codexamenumerico integer,
    mar_descricaoexame text,
    mar_xml text
);

create table examesmercolab (
    eml_xml text,
    fil_codigo integer,
    eml_codexame text,
    lae_codigo integer,
    eml_descricaoexame text
);

create table examespardini (
    ehp_codmaterial text,
    ehp_codexame text,
    fil_codigo integer,
    lae_codigo integer,
    ehp_xml text,
    ehp_descricaoexame text
);

create table examesprincipios (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    prc_codigo integer,
    exp_mensagem text,
    exp_diminuif boolean default false,
    exp_diminuia boolean default false,
    exp_aumentof boolean default false,
    exp_aumentoa boolean default false
);

create table examesreacao (
    fil_codigo integer,
    lae_codigo integer,
    rea_codexame text,
    rea_codmaterial integer,
    rea_descricaoexame text,
    rea_descricaomaterial text,
    rea_xml text
);

create table examesrede (
    fil_codigo integer,
    lae_codigo integer,
    red_codexame text,
    red_codmaterial integer,
    red_descricaoexame text,
    red_descricaomaterial text,
    red_xml text
);

create table examessergiofranco (
    fil_codigo integer,
    lae_codigo integer,
    sgf_codigo text,
    sgf_descricao text,
    sgf_xml text
);

create table examesshift (
    shi_codexame text,
    shi_xml text,
    shi_descricaomaterial text,
    shi_descricaoexame text,
    fil_codigo integer,
    lae_codigo integer
);

create table examessoftlab (
    sft_json text,
    fil_codigo integer,
    lae_codigo integer,
    sft_codexame text,
    sft_descricaoexame text,
    sft_abreviacao text
);

create table examessoftlabtipojejum (
    fil_codigo integer,
    lae_codigo integer,
    sfj_codjejum integer,
    sfj_descricaojejum text
);

create table examessolucao (
    eso_xml text,
    fil_codigo integer,
    lae_codigo integer,
    eso_codexame integer,
    eso_codmaterial integer,
    eso_descricaoexame text
);

create table examessyslab (
    sys_xml text,
    fil_codigo integer,
    lae_codigo integer,
    sys_codexame text,
    sys_descricaoexame text,
    sys_codmaterial text
);

create table examesunilab (
    unl_xml text,
    fil_codigo integer,
    lae_codigo integer,
    unl_codigoexame text,
    unl_codigomaterial text
);

create table fichatecnicamaterial (
    fil_codigo integer,
    mat_codigo integer,
    mat_codigofilho integer,
    fch_quantidade numeric
);

create table grupo (
    fil_codigo integer,
    grp_codigo text,
    grp_descricao text
);

create table historicos (
    fil_codigo integer,
    his_codigo integer,
    his_descricao text,
    his_mnemonico text
);

create table interface (
    fil_codigo integer,
    int_comodato boolean default false,
    int_fabricante text,
    int_dataaquisicao date,
    int_descricao text,
    int_codigo integer,
    set_codigo integer,
    int_xml text,
    int_ignorarloginterface boolean default false,
    int_inativo boolean default false,
    int_contadorcelulas boolean default false,
    unique (fil_codigo, int_codigo)
);

-- O log da comunicacao de cada interface (LogInterfaceamentoDao, ConsultaLogDaoImpl)
create table loginterface (
    lin_codigo serial,
    fil_codigo integer,
    int_codigo integer,
    lin_datahora timestamp,
    lin_operacao text
);

create table interfaceexamerequisicao (
    fil_codigo integer,
    int_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    usr_codigo text,
    ier_situacao integer,
    ier_xmlvalores text,
    ier_rackpos text,
    ier_resultadoalterado integer,
    ier_logconfautomatica text,
    ier_confautomatica boolean default false
);

create table interfaceexamerequisicaodesm (
    fil_codigo integer,
    int_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    exa_kodigo text,
    mco_kodigo integer,
    erd_situacao integer,
    rec_kodigo integer
);

create table interfaceexmreqcomplexo (
    fil_codigo integer,
    int_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    irc_pdw text,
    irc_pct text,
    irc_mpv text,
    irc_plt text,
    irc_retc text,
    irc_retp text,
    irc_hdw text,
    irc_rdw text,
    irc_mchc text,
    irc_mch text,
    irc_mcv text,
    irc_hct text,
    irc_hgb text,
    irc_rbc text,
    irc_lyac text,
    irc_lyap text,
    irc_bac text,
    irc_bap text,
    irc_eoc text,
    irc_eop text,
    irc_moc text,
    irc_mop text,
    irc_lyc text,
    irc_lyp text,
    irc_nesc text,
    irc_nesp text,
    irc_nebc text,
    irc_nebp text,
    irc_mmic text,
    irc_mmip text,
    irc_mic text,
    irc_mip text,
    irc_pmic text,
    irc_pmip text,
    irc_blc text,
    irc_blp text,
    irc_wbc text
);

create table interfaceexmreqhistorico (
    fil_codigo integer,
    int_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    ieh_campo integer,
    ieh_descricao text
);

create table interfaceexmreqsimples (
    fil_codigo integer,
    int_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    ers_resultado text,
    ers_repeticao text,
    ers_qualitativo text,
    ers_xmlvalores text
);

create table interfaceexmreqsimplesdesm (
    fil_codigo integer,
    int_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    exa_kodigo text,
    mco_kodigo integer,
    erd_resultado text,
    erd_repeticao text,
    erd_qualitativo text,
    erd_situacao integer
);

create table interfacerack (
    fil_codigo integer,
    int_codigo integer,
    ira_codigo text,
    ira_valor text
);

create table labexternolotepardini (
    fil_codigo integer,
    lae_codigo integer,
    let_lote text,
    let_datahoraenvio timestamp,
    let_datahoraretornou timestamp,
    let_dataprevisaoretorno text,
    let_qtdeexamesenviados integer
);

create table labexternoversaotermo (
    fil_codigo integer,
    lae_codigo integer,
    lat_versao text,
    lat_datahoraatualizacao timestamp,
    lat_termo text,
    lat_datahoraaceite timestamp,
    usr_codaceite text
);

create table materialcoleta (
    fil_codigo integer,
    mco_codigo integer,
    mco_descricao text,
    mco_abreviatura text,
    mco_solicitarmat boolean default false,
    mco_solicitararea boolean default false,
    tmc_codigo integer
);

create table materialexame (
    fil_codigo integer,
    mat_codigo integer,
    mex_utilizado text,
    mex_qtde numeric,
    exa_codigo text,
    mco_codigo integer,
    mex_cobrarbalcao boolean default false,
    mex_perguntarquantidade boolean default false
);

create table medicamentos (
    fil_codigo integer,
    mto_codigo integer,
    mto_descricao text,
    mto_fabricante text,
    mto_indicacao text,
    mto_interacao text,
    unique (fil_codigo, mto_codigo)
);

create table medprincipios (
    mto_codigo integer,
    prc_codigo integer,
    fil_codigo integer
);

create table metodologia (
    fil_codigo integer,
    met_codigo integer,
    met_descricao text,
    met_referencia text
);

create table motivorecoleta (
    fil_codigo integer,
    mrc_codigo integer,
    mrc_descricao text,
    mrc_exigirjustificativa boolean default false
);

create table prazoentrega (
    prz_codigo integer,
    prz_descricao text,
    prz_prazo text,
    prz_dias integer,
    prz_horaentrada time,
    prz_horasaida time,
    fil_codigo integer,
    prz_horasaidasabado time,
    prz_avisar boolean default false
);

create table principios (
    fil_codigo integer,
    prc_codigo integer,
    prc_descricao text,
    prc_mensagem text
);

create table setores (
    fil_codigo integer,
    set_codigo integer,
    usr_codigo text,
    set_descricao text,
    set_sigla text,
    set_responsavel text,
    set_cor text,
    set_impressora text,
    set_enviarmensagem boolean default false,
    set_enviarmensagemretificado boolean default false,
    ide_codigo integer,
    set_tipoalimentos text,
    set_assinarlaudodigital boolean default false,
    usr_codlaudodigital text,
    unique (fil_codigo, set_codigo)
);

create table setoresusuario (
    fil_codigo integer,
    set_codigo integer,
    usr_codigo text,
    seu_tipo text
);

create table situacao (
    fil_codigo integer,
    sit_codigo integer,
    sit_descricao text,
    sit_xmlintegracao text,
    sit_inativo boolean default false,
    sit_tipoatendimento text,
    sit_regimeatendimento text,
    sit_idcoberturaespecial text,
    sit_saudeocupacional text
);

create table tipomaterialcoleta (
    fil_codigo integer,
    tmc_codigo integer,
    tmc_descricao text,
    tmc_valorincerteza numeric
);

-- Recepcao, requisicoes e agendamentos

create table agendamento (
    fil_codigo integer,
    agd_codigo integer,
    agd_datahoraagenda timestamp,
    agd_situacao text,
    agd_datahora timestamp,
    usr_codigo text,
    usr_codcancelamento text,
    sal_codigo integer,
    agd_datahoracancelamento timestamp,
    agd_observacao text,
    req_codigo integer,
    usr_codfinalizado text,
    usr_codemcoleta text,
    usr_codremarcado text,
    agd_datahoraremarcado timestamp,
    agd_datahoraemcoleta timestamp,
    agd_datahorafinalizado timestamp,
    agd_codigoorigem integer,
    usr_codhorarioanexado text,
    usr_codbloqueado text,
    agd_bloqueado boolean default false,
    agd_horarioaberto boolean default false,
    agd_databloqueado date,
    agd_datahorarioanexado timestamp
);

create table agendamentoexamerequisicao (
    fil_codigo integer,
    agd_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer
);

create table contrassenharequisicao (
    fil_codigo integer,
    cse_codigo integer,
    pac_codigo integer,
    con_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    usr_codigo text,
    usr_codgerada text,
    cse_datahora timestamp,
    cse_datahoragerada timestamp,
    cse_valorbalcao numeric,
    cse_tipo text default 'E',
    cse_totalrequisicao numeric,
    cse_valorpagorequisicao numeric
);

create table contrassenharequisicaoexame (
    fil_codigo integer,
    cse_codigo integer,
    exa_codigo text,
    mco_codigo integer
);

create table etniaindigena (
    ein_descricao text,
    ein_codigo integer
);

create table examerequisicao (
    fil_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    erw_datacoleta timestamp,
    erw_jejum time,
    erw_volumediurese numeric,
    erw_tempodiurese time,
    erw_codigoapoiado text,
    erw_codigoexameapoiado text,
    erw_descricaomaterial text,
    erw_observacao text,
    -- char(1): a coleta grava ' ' e as consultas procuram '', que em char sao o mesmo valor
    exr_situacao char(1),
    exr_excluido boolean default false,
    exr_dataetqcoleta timestamp,
    exr_datamaterial timestamp,
    exr_datacoletar timestamp,
    exr_dataentregaprev timestamp,
    exr_datafatura timestamp,
    exr_dataentreguerst timestamp,
    exr_descricaomaterial text,
    usr_codcoletar text,
    usr_codentrega text,
    exr_vlrexame numeric,
    exr_resposta text,
    exr_entrpara text,
    exr_vlrmaterial numeric,
    exr_vlrbalcaoconvenio numeric,
    exr_obs text,
    usr_codigo text,
    exr_data timestamp,
    exr_volumediurese numeric,
    exr_interfaciado boolean default false,
    exr_vlrch numeric,
    exr_autorizar boolean default false,
    exr_naofaturar boolean default false,
    exr_deveguia boolean default false,
    exr_avisarentrega boolean default false,
    exr_urgente boolean default false,
    exr_vlrchexame numeric,
    exr_sequencialsalux text,
    exr_matexterno boolean default false,
    exr_datacortesia timestamp,
    exr_notificacao text,
    exr_codautorizacao text,
    exr_dataautorizacao date,
    exr_guia text,
    exr_solicitadotiss boolean default false,
    exr_datasolicitadotiss date,
    exr_itemexamewareline integer,
    exr_dataguia date,
    exr_ordem integer,
    exr_dataassina timestamp,
    exr_datadigita timestamp,
    exr_dataimpresso timestamp,
    exr_lotereag text,
    exr_quantreag integer,
    exr_resultado text,
    met_codigo integer,
    usr_codassina text,
    usr_coddigitador text,
    usr_codmaterial text,
    usr_codfatura text,
    usr_codimpressao text,
    exr_datamapa timestamp,
    usr_codmapa text,
    usr_codcortesia text,
    exr_serialreag text,
    exr_tempojejum time,
    exr_motivoprazo text,
    usr_codnaofaturar text,
    exr_datatriagem timestamp,
    usr_codtriagem text,
    usr_codetqcoleta text,
    usr_codetqtriagem text,
    exr_dataetqtriagem timestamp,
    exr_tempodiurese text,
    usr_codloteexterno text,
    exr_dataloteexterno timestamp,
    exr_codexameorigem text,
    exr_codmatorigem integer,
    exr_datamaterialsetor timestamp,
    usr_codmaterialsetor text,
    exr_valorcusto numeric,
    exr_valoruco numeric,
    exr_valorporte numeric,
    exr_porte text,
    exr_datarecoleta timestamp,
    usr_codrecoleta text,
    usr_codrecoletatemp text,
    usr_codexcluido text,
    exr_dataexcluido timestamp,
    usr_codguia text,
    exr_validadeguia date,
    usr_codrepeticao text,
    exr_datarepeticao timestamp,
    exr_motivorecoleta text,
    usr_codfaturarepasse text,
    exr_datafaturarepasse timestamp,
    exr_valorchexamerepasse numeric,
    exr_valorchrepasse numeric,
    exr_valorcustorepasse numeric,
    exr_valorucorepasse numeric,
    exr_valorporterepasse numeric,
    exr_porterepasse text,
    exr_codetiquetaoffline text,
    usr_codalteracaopreco text,
    exr_dataalteracaopreco timestamp,
    exr_datavalidadeautorizacao date,
    exr_integracaohospital text,
    usr_codtrocalayout text,
    exr_datatrocalayout timestamp,
    exr_intervalojejum time,
    exr_custosimples numeric,
    mrc_codigo integer,
    exr_resultadoempdf boolean default false,
    exr_motivocoletaincorreta text,
    usr_codcoletaincorreta text,
    exr_coletaincorreta boolean default false,
    exr_datatransportechegada date,
    usr_codtransportechegada text,
    exa_codigopai text,
    mco_codigopai integer,
    exr_codigoapoiado text,
    exr_confautomatica text,
    exr_cneslabexternoexecutante text,
    exr_compulsorio text,
    exr_dataresultadocritico date,
    usr_codenvioemail text,
    exr_dataenvioemail timestamp,
    exr_datacertificado date,
    usr_codtransportesaida text,
    exr_datatransportesaida date,
    usr_coddialsist text,
    exr_datadialsist date,
    exr_idlis text,
    exr_codigoipm text,
    exr_autorizacaouberaba text,
    exr_transacaoidunimed text,
    exr_idunimed text,
    exr_statusautorizacaotiss text,
    exr_infosolicitadotiss text
);

create table examerequisicaodadosbrutos (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    eda_dadosbrutos text,
    usr_codigo text,
    eda_datahora timestamp,
    eda_codigo serial
);

create table examerequisicaoemailatraso (
    rea_datahora timestamp,
    fil_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer
);

create table examerequisicaoetiquetas (
    fil_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    exi_datahora timestamp,
    exi_tipoetiqueta text,
    usr_codigo text
);

create table examerequisicaoguiaagrupada (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    exg_guia text,
    exg_validadeguia date,
    exg_deveguia boolean default false,
    exg_dataguia date,
    exa_codfilho text,
    mco_codfilho integer
);

create table examerequisicaohash (
    req_codigo integer,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    exh_codigo integer,
    exh_datahora timestamp,
    exh_textohash text,
    exh_hash text,
    usr_codigo text,
    exh_resultado text
);

create table examerequisicaohistoricolaudo (
    fil_codigo integer,
    ehl_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    usr_codigo text,
    ehl_datahora timestamp,
    ehl_situacao text,
    ehl_motivo text,
    ehl_resultado text,
    usr_codsituacao text,
    ehl_datasituacao timestamp
);

create table examerequisicaoincerteza (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    exi_contador integer,
    exi_descricao text,
    exi_xml text,
    exi_datahora timestamp,
    usr_codigo text
);

create table examerequisicaolaminas (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    erl_codigo integer,
    set_codigo integer,
    erl_identificador text,
    erl_datahora timestamp,
    erl_qtdelaminas integer,
    usr_codigo text
);

create table examerequisicaorecipiente (
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    ere_tipo text,
    usr_codtriagem text,
    err_datatriagem timestamp,
    ere_codigoapoiado text,
    rec_kodigo integer
);

create table examerequisicaoresultado (
    ert_resultadopdf text,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    ert_logconfautomatica text,
    ert_resultado text
);

create table examerequisicaosetor (
    fil_codigo integer,
    ert_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    set_codigo integer,
    usr_codigo text,
    ert_situacaomaterial text,
    ert_operacao text,
    ert_datahora timestamp
);

create table examerequisicaosituacoes (
    fil_codigo integer,
    ers_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    ers_situacao text,
    usr_codigo text,
    ers_datahora date
);

create table examerequisicaosoroteca (
    fil_codigo integer,
    fil_kodigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    eso_codigo integer,
    eso_datahorasoroteca timestamp,
    linha integer,
    coluna integer,
    eso_datahoradescarte timestamp,
    usr_codsoroteca text,
    usr_coddescarte text,
    ett_codigo integer,
    set_codigo integer,
    eso_linhasoroteca integer,
    eso_colunasoroteca integer,
    rec_kodigo integer
);

create table examerequisicaotrocas (
    fil_codigo integer,
    ert_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    ert_datahora timestamp,
    ert_exametrocado text,
    usr_codigo text
);

create table historicoregistrocontato (
    usr_codigo text,
    hrc_datacontato date,
    hrc_horacontato time,
    hrc_datahoracadastro timestamp,
    hrc_observacao text,
    fil_codigo integer,
    req_codigo integer,
    mct_codigo integer,
    pac_codigo integer,
    hrc_codigo integer,
    hrc_lembrete text,
    hrc_filial text
);

create table indicacaopaciente (
    ind_codigo integer,
    ind_descricao text
);

create table materialexamerequis (
    mat_codigo integer,
    fil_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    mer_qtde numeric,
    mer_valor numeric
);

create table nacionalidade (
    nli_descricao text,
    nli_codigo integer
);

create table orcamento (
    fil_codigo integer,
    orc_codigo integer,
    orc_datahora timestamp,
    orc_observacao text,
    orc_percentualdesconto numeric,
    orc_valordesconto numeric,
    orc_percentualacrescimo numeric,
    orc_valoracrescimo numeric,
    orc_validade text,
    orc_solicitante text,
    orc_contato text,
    orc_fone text,
    orc_email text,
    orc_fonecontato text,
    orc_proprietario text,
    pac_codigo integer,
    usr_codigo text,
    usr_codaprovado text,
    orc_dataaprovado timestamp,
    orc_aprovadopor text,
    fpg_codigo integer,
    sit_codigo integer,
    med_conselho text,
    med_crm text,
    med_uf text
);

create table orcamentoconvenio (
    fil_codigo integer,
    orc_codigo integer,
    con_codigo integer,
    usr_coddesconto text,
    oco_valortotal numeric,
    oco_descontoautorizado numeric,
    primary key (fil_codigo, orc_codigo, con_codigo)
);

-- os exames do convenio vao com ele: OrcamentoService.update exclui so as linhas de orcamentoconvenio e grava de novo
create table orcamentoconvenioexame (
    fil_codigo integer,
    orc_codigo integer,
    con_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    met_codigo integer,
    oce_valor numeric,
    oce_valordesconto numeric,
    oce_valoracrescimo numeric,
    oce_naopermitido boolean default false,
    oce_ordemadicao integer,
    oce_quantidade integer,
    foreign key (fil_codigo, orc_codigo, con_codigo) references orcamentoconvenio on delete cascade deferrable initially deferred
);

create table orcamentolog (
    fil_codigo integer,
    orc_codigo integer,
    olo_codigo serial,
    olo_datahora timestamp,
    olo_operacao text,
    usr_codigo text,
    olo_xml integer[]
);

create table paciente (
    fil_codigo integer,
    pac_codigo integer,
    usr_codigo text,
    usr_codalteracao text,
    bai_codigo text,
    cid_codigo integer,
    bai_codigocobranca text,
    cid_codigocobranca integer,
    med_crm text,
    con_codigo integer,
    lay_codigoapoio integer,
    uns_codigo text,
    rac_codigo integer,
    epc_codigo integer,
    pac_nome text,
    pac_sexo text,
    pac_datanasc date,
    pac_vip boolean default false,
    pac_proibido boolean default false,
    pac_proibidoweb boolean default false,
    pac_grpsangue text,
    pac_fatorrh text,
    pac_fatordu text,
    pac_cor text,
    pac_observ text,
    pac_dadoclinico text,
    pac_peso numeric,
    pac_altura numeric,
    pac_matricconv text,
    pac_titularconv text,
    pac_profissao text,
    pac_rg text,
    pac_rgnaoinformado boolean default false,
    pac_estcivil text,
    pac_numfilho integer,
    pac_datahora timestamp,
    pac_dum date,
    pac_fax text,
    pac_celular text,
    pac_fonecomercial text,
    pac_fone text,
    pac_cep text,
    pac_complemento text,
    pac_tipologradouroendereco text,
    pac_endereco text,
    pac_numeroendereco text,
    pac_pontoreferencia text,
    pac_procedencia text,
    pac_email text,
    pac_anomes text,
    pac_idade integer,
    pac_foto text,
    pac_fonecontato text,
    pac_nomecontato text,
    pac_mae text,
    pac_pai text,
    pac_maladireta boolean default false,
    pac_senhaweb text,
    pac_codigoapoiado text,
    pac_codigoapoio integer,
    pac_exportado boolean default false,
    pac_codigoimportado integer,
    pac_razaosocial text,
    pac_cnpj text,
    pac_ie text,
    pac_proprietario text,
    pac_sif text,
    pac_enderecocobranca text,
    pac_numeroenderecocobranca text,
    pac_complementocobranca text,
    pac_cepcobranca text,
    pac_fonecobranca text,
    pac_responsavelcobranca text,
    pac_pelagem text,
    pac_tipopessoa text,
    pac_cpf text,
    pac_validadecarteira date,
    pac_nomeplano text,
    pac_conectalabapoio boolean default false,
    pac_labapoio boolean default false,
    pac_diasapoio integer,
    pac_apoiosemetiqueta boolean default false,
    pac_apoiomudamodelo text,
    pac_datahoraalteracao timestamp,
    pac_emailnaoinformado boolean default false,
    pac_fumante text,
    pac_diabetico text,
    pac_obscoleta text,
    pac_cartaosus text,
    med_conselho text,
    med_uf text,
    pac_nomesocial text,
    pac_passaporte text,
    cel_codigo integer,
    pac_nomepagador text,
    pac_cpfpagador text,
    pac_origemapoio boolean default false,
    pac_tipologradouroendcobranca text,
    pac_genero integer,
    pac_whatsapp text,
    pac_digital text,
    pac_responsavel text,
    pac_cpfresponsavel text,
    pac_incapacitado boolean default false,
    ent_codempresa integer,
    pac_prontuario text,
    pac_tokenpushcelular text,
    pac_bloquearpushapp boolean default false,
    pac_bloquearwhatsapp boolean default false,
    pac_bloquearemail boolean default false,
    pac_bloquearsms boolean default false,
    pac_imprimircarteira boolean default false,
    pac_dataimpressaocarteira timestamp,
    usr_codimpressaocarteira text,
    nli_codigo integer,
    ein_codigo integer,
    pac_chavesline text,
    fil_codorigem integer,
    ind_codigo integer,
    unique (fil_codigo, pac_codigo)
);

create table pacienteconvenio (
    fil_codigo integer,
    con_codigo integer,
    pco_carteira text
);

create table pacienteentidade (
    fil_codigo integer,
    pac_codigo integer,
    ent_codigo integer,
    pen_comissao numeric,
    pen_tipo text,
    pen_endereco text,
    pen_responsavel boolean default false
);

create table pacienteentidadedestino (
    fil_codigo integer,
    pac_codigo integer,
    ent_codigo integer,
    des_codigo text
);

create table pacienteimagens (
    fil_codigo integer,
    pim_codigo text,
    pac_codigo integer,
    pim_descricao text,
    pim_datahora timestamp,
    usr_codigo text,
    pim_imagem text
);

create table pacientelabexterno (
    fil_codigo integer,
    pac_codigo integer,
    lae_codigo integer,
    ple_codigo numeric,
    ple_exportado boolean default false
);

create table pacientemedicamento (
    fil_codigo integer,
    pac_codigo integer,
    pme_dosagem text,
    mto_codigo integer
);

create table pacientescontatos (
    fil_codigo integer,
    pac_codigo integer,
    pco_nome text,
    pco_fone text,
    pco_celular text,
    pco_responsavel boolean default false,
    pco_cargo text,
    pco_email text,
    pco_codigo integer
);

create table preagendamento (
    fil_codigo integer,
    pre_codigo integer,
    pre_datahora timestamp,
    pre_codigopaciente integer,
    pre_nomepaciente text,
    pre_enderecopaciente text,
    pre_numeroenderecopaciente text,
    pre_bairropaciente text,
    pre_cidadepaciente text,
    pre_estadopaciente text,
    pre_fonepaciente text,
    pre_celularpaciente text,
    pre_sexopaciente text,
    pre_situacao text,
    pre_dataprevista timestamp,
    pre_horarioprevisto text,
    pre_unidadeselecionada text,
    pre_convenio text,
    pre_medico text,
    pre_convenionaoinformado boolean default false,
    pre_mediconaoinformado boolean default false,
    pre_descritivoexames text,
    pre_motivosituacao text,
    pre_datahoraagendou timestamp,
    pre_codigofilialpaciente integer,
    pre_alterardadospaciente boolean default false,
    pre_tipoexamesinformados text,
    pre_datacancelamento timestamp,
    usr_codagendou text,
    usr_codcancelamento text,
    pre_enderepaciente text
);

create table preagendamentoevento (
    fil_codigo integer,
    pre_codigo integer,
    pee_tipo text,
    pee_codigo integer,
    pee_datahora timestamp,
    pee_motivo text,
    usr_codigo text
);

create table preagendamentoexame (
    exa_codigo text,
    fil_codigo integer,
    pre_codigo integer
);

create table preagendamentoimagem (
    pig_imagem text,
    pig_codigo text,
    fil_codigo integer,
    pre_codigo integer
);

create table requisicao (
    fil_codigo integer,
    req_codigo integer,
    pac_codigo integer,
    con_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    col_codigo text,
    des_codigo text,
    req_idade integer,
    req_anomes text,
    req_guia text,
    uns_codigo text,
    req_altura numeric,
    req_peso numeric,
    req_gestante boolean default false,
    req_neonato boolean default false,
    req_avisarpaciente boolean default false,
    req_dum date,
    req_dclinicos text,
    req_senhaweb text,
    req_obs text,
    req_data date,
    req_hora time,
    sit_codigo integer,
    req_matricula text,
    req_origemagendamento boolean default false,
    req_totpago numeric,
    req_vlrdesconto numeric,
    req_acrescimo numeric,
    req_desconto numeric,
    req_vlracrescimo numeric,
    req_vlrmateriais numeric,
    req_vlrexames numeric,
    req_excluida boolean default false,
    req_integracaohospital text,
    req_codigoapoiado text,
    req_urgente boolean default false,
    usr_codabertura text,
    usr_codigo text,
    est_codigo integer,
    req_idsolicitacaosalux text,
    req_dataguia date,
    req_senhachamada text,
    req_prescricao text,
    req_nomeplano text,
    req_dataentregaprev date,
    req_dtfatura date,
    req_notacaixa text,
    req_total numeric,
    req_horaentregaprev time,
    req_horafatura time,
    req_titular text,
    req_telacoleta boolean default false,
    req_datarequisicao date,
    req_validadeguia date,
    req_tipoultpagamento text,
    req_deveguia boolean default false,
    fil_codcopia integer,
    req_codcopia integer,
    ala_codigo text,
    pai_codigo integer,
    req_tcaalimentos text,
    req_fornecedorproduto text,
    req_ordemcompra text,
    req_datacertificadoalimentos date,
    req_leito text,
    req_quarto text,
    req_codigoapoio integer,
    req_valorminimo numeric,
    req_perguntas text,
    req_imprimirseparado boolean default false,
    req_datarecebeuguia timestamp,
    usr_codrecebeuguia text,
    req_dumnaoinformado boolean default false,
    req_dataguiaconferida timestamp,
    req_prontuario text,
    cpl_codigo integer,
    req_numerocertificadoalimentos text,
    req_descricaoproduto text,
    req_numeroregistroproduto text,
    req_numeroloteproduto text,
    req_marcaproduto text,
    req_lacreproduto text,
    req_lacreprodutocontra text,
    req_lacreprodutocontraempresa text,
    req_doctoreferenciaproduto text,
    req_sanitariasproduto text,
    req_condicoesambproduto text,
    req_procedimentocoletaproduto text,
    req_tiporecebimentoproduto text,
    req_qtdeamostraproduto integer,
    req_qtdeunidadeproduto numeric,
    unm_codigo text,
    req_partidaproduto text,
    req_localcoletaproduto text,
    req_nrsolicitacaoproduto text,
    req_datavalidade text,
    req_anoprpproduto integer,
    req_cicloprpproduto text,
    req_amostraprpproduto text,
    req_amostrasupprpproduto text,
    req_horainicioturnoprpproduto text,
    req_turnoprpproduto text,
    req_linhaprpproduto text,
    req_volumeabateprpproduto text,
    req_areaproduto text,
    emb_codigo integer,
    usr_codguiaconferida text,
    req_datafabricacao text,
    req_temperaturacoletaproduto text,
    req_temperaturarecebimento text,
    req_horarecebimentoproduto time,
    req_horacoletaproduto time,
    req_datacoletaproduto date,
    req_datarecebimentoproduto date,
    req_dataexcluida timestamp,
    usr_codexcluida text,
    req_validadecarteira date,
    req_motivoexclusao text,
    req_complementodestino text,
    orc_codigo integer,
    req_guiaprincipal text,
    con_codrepasse integer,
    req_guiarepasse text,
    req_matricularepasse text,
    req_validadeguiarepasse date,
    req_deveguiarepasse boolean default false,
    req_nomeplanorepasse text,
    req_validadecarteirarepasse date,
    req_datarecebeuguiarepasse timestamp,
    usr_codguiarepasse text,
    req_guiaprincipalrepasse text,
    req_percentualmaterialbalcao numeric,
    req_totaltaxa numeric,
    req_programa text,
    pal_codigo integer,
    ent_codigo integer,
    pco_codigo integer,
    req_xmlagendamentoids text,
    req_periodogestacional integer,
    req_datasintoma date,
    req_municipioresidencia text,
    req_apresentousintoma text,
    req_datachamadasenha date,
    req_dataretiradasenha date,
    req_boxcoleta text,
    req_datainiciocoletasalux timestamp,
    req_responsavel text,
    req_cpfresponsavel text,
    req_incapacitado boolean default false,
    req_cartaosus text,
    req_procedencia text,
    req_nrsuplemento integer,
    req_pushresultadoenviado text,
    req_wppresultadoenviada text,
    req_smsresultadoenviada text,
    ent_codempresa integer,
    req_tipoatendimentosave text,
    req_codigoatendimentosave text,
    req_centrocustosave text,
    req_dataentregamanual boolean default false,
    req_codigoipm text,
    con_usaragendamentopolitica boolean default false,
    req_emailatrasoenviado text,
    req_token text,
    req_retornoapi text,
    req_cartaoconvenio text
);

create table requisicaocid10 (
    fil_codigo integer,
    req_codigo integer,
    c10_codigo text,
    usr_codigo text,
    rci_datahora timestamp
);

create table requisicaoestoque (
    fil_codigo integer,
    ree_codigo integer,
    usr_codigo text,
    ree_datahora timestamp,
    ree_situacao text,
    ree_observacao text,
    cel_codigo integer,
    usr_codcancelamento text,
    usr_codalmoxarife text,
    ree_datahoraalmoxarife timestamp,
    ree_datahoracancelamento timestamp,
    ree_origem text,
    ree_kodigo integer
);

create table requisicaoestoquematerial (
    fil_codigo integer,
    ree_codigo integer,
    mat_codigo integer,
    rem_quantidade numeric
);

create table requisicaohash (
    rhs_hash text,
    rhs_dataimpressao date,
    rhs_filial text,
    rhs_codigo integer,
    fil_codigo integer,
    req_codigo integer,
    rhs_resultado64 text
);

create table requisicaoimagens (
    fil_codigo integer,
    rim_codigo integer,
    req_codigo integer,
    rim_descricao text,
    rim_tipo text,
    rim_datahora timestamp,
    usr_codigo text,
    rim_imagem text,
    rim_extensao text
);

create table requisicaolabexterno (
    fil_codigo integer,
    lae_codigo integer,
    rle_codigo numeric,
    req_codigo integer
);

create table requisicaolanctocaixa (
    fil_codigo integer,
    req_codigo integer,
    lcx_codigo integer,
    est_codigo integer
);

create table requisicaolog (
    fil_codigo integer,
    req_codigo integer,
    rlo_codigo integer,
    mva_codigo integer,
    rlo_descricaomotivo text,
    rlo_nrsuplemento integer,
    rlo_tipo text,
    rlo_xml text,
    rlo_datahora timestamp,
    usr_codigo text,
    primary key (fil_codigo, rlo_codigo)
);

create table requisicaomedicamento (
    fil_codigo integer,
    mto_codigo integer,
    req_codigo integer,
    rem_dosagem text,
    rem_horadose time,
    rem_datadose date
);

create table requisicaonotafiscal (
    fil_codigo integer,
    req_codigo integer,
    nfi_codigo integer,
    rnf_valorrequisicao numeric
);

create table requisicaopaginasimpressas (
    fil_codigo integer,
    req_codigo integer,
    usr_codigo text,
    rpi_datahora timestamp,
    rpi_qtdepaginas integer
);

create table requisicaorequisicao (
    req_codigo integer,
    fil_codigo integer,
    req_kodigo integer
);

create table requisicaotermoconsentimento (
    rtc_codigo integer,
    fil_codigo integer,
    req_codigo integer,
    rtc_datahoraimpressao timestamp,
    mtc_codigo integer,
    pac_codigo integer,
    usr_codigo text,
    rtc_copiaimpressa text
);

create table requisicaousuario (
    fil_codigo integer,
    req_codigo integer,
    usr_codigo text,
    reu_data timestamp
);

create table requisicaovisualizada (
    rvi_datahora timestamp,
    rvi_tipoacesso integer,
    rvi_acessado text,
    fil_codigo integer,
    req_codigo integer
);

create table requisicaoweb (
    fil_codigo integer,
    rew_codigo integer,
    con_codigo integer,
    med_crm text,
    med_uf text,
    med_conselho text,
    pac_codigo integer,
    req_codigo integer,
    rew_datahora timestamp,
    rew_codigoapoiado text,
    rew_areaproduto text,
    rew_data date,
    rew_hora time,
    rew_anomes text,
    rew_idade integer,
    rew_gestante boolean default false,
    rew_dum date,
    rew_altura numeric,
    rew_peso numeric,
    rew_neonato boolean default false,
    rew_dadosclinicos text,
    rew_obs text
);

-- Triagem e laboratorios externos

create table banhomaria (
    fil_codigo integer,
    ban_codigo integer,
    ban_descricao text,
    ban_inativo boolean default false,
    set_codigo integer,
    usr_codigo text
);

create table banhomariatemperatura (
    fil_codigo integer,
    ban_codigo integer,
    bat_codigo integer,
    bat_temperatura numeric,
    bat_datahora timestamp,
    bat_tempminima numeric,
    bat_tempmaxima numeric,
    bat_observacao text,
    usr_codigo text
);

create table estantes (
    fil_codigo integer,
    ett_codigo integer,
    ett_identificador text,
    ett_pacote boolean default false,
    gpa_codigo text,
    gel_codigo integer,
    ett_linhas integer,
    ett_colunas integer,
    ett_reutilizar boolean default false,
    ett_datadescarte timestamp
);

create table examessaomarcos (
    fil_codigo integer,
    lae_codigo integer,
    sma_codexame text,
    sma_descricaoexame text,
    sma_codmaterial text,
    sma_descricaomaterial text,
    sma_xml text
);

create table geladeiras (
    fil_codigo integer,
    gel_codigo integer,
    gel_descricao text,
    gel_inativa boolean default false,
    set_codigo integer,
    usr_codigo text
);

create table geladeirasprateleiras (
    fil_codigo integer,
    gpa_codigo text,
    gel_codigo integer
);

create table geladeirastemperaturas (
    fil_codigo integer,
    gel_codigo integer,
    get_codigo integer,
    get_temperatura numeric,
    get_tempminima numeric,
    get_tempmaxima numeric,
    get_datahora timestamp,
    usr_codigo text,
    get_observacao text
);

create table loteapoio (
    fil_codigo integer,
    lot_codigo integer,
    lot_id integer,
    con_codigo integer,
    usr_codigo text,
    pac_codigo integer,
    usr_codrecebeucaixa text,
    lot_datahora timestamp,
    lot_triagem boolean default false,
    lot_datahoratriagem timestamp,
    lot_caixaapoio text,
    lot_datarecebeucaixa timestamp
);

create table loteapoiorequisicao (
    fil_codigo integer,
    req_codigo integer,
    lot_id integer,
    con_codigo integer,
    lot_codigo integer
);

create table loteexterno (
    fil_codigo integer,
    lex_codigo integer,
    lae_codigo integer,
    lex_dataenvio timestamp,
    lex_datahora timestamp,
    usr_codcriacao text,
    usr_codenvio text,
    lex_dataestorno date,
    usr_codestorno text
);

create table loteexternoexamereqrastreio (
    lrr_sequencialexame integer,
    lrr_codigostatustexto text,
    fil_codigo integer,
    req_codigo integer,
    lae_codigo integer,
    lex_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    lrr_codigo integer,
    lrr_idtubo text,
    lrr_origempedido text,
    lrr_datahorastatus timestamp,
    lrr_codigostatus integer,
    lrr_descricaostatus text,
    lrr_datahorapedido timestamp,
    fil_kodigo integer
);

create table loteexternoexamerequisicao (
    fil_codigo integer,
    lex_codigo integer,
    lae_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    fil_kodigo integer,
    ler_custo numeric,
    ler_prazo integer,
    ler_datahoraestorno timestamp,
    usr_codestorno text,
    ler_motivoestorno text
);

create table loteexternoexamerequisicaodesm (
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    fil_kodigo integer,
    lae_codigo integer,
    exa_kodigo text,
    mco_kodigo integer,
    fil_codigo integer,
    led_condicao text,
    lex_codigo integer,
    led_etiquetaapoio text
);

create table loteexternoexamerequisicaorecip (
    fil_codigo integer,
    fil_kodigo integer,
    req_codigo integer,
    lex_codigo integer,
    lae_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    rec_codigo integer
);

create table loteexternorequisicao (
    fil_codigo integer,
    lex_codigo integer,
    req_codigo integer,
    lae_codigo integer,
    fil_kodigo integer,
    leq_retornows text,
    leq_codigoreqapoio text,
    leq_dataestorno date,
    usr_codestorno text,
    leq_sequencialrequisicao integer,
    leq_enviows text,
    leq_xmlretornows text
);

create table lotefilial (
    fil_codigo integer,
    lfi_codigo integer,
    lfi_datahora timestamp,
    usr_codenviou text,
    usr_codrecebeu text,
    lfi_datahorarecebeu timestamp,
    est_codigo integer
);

create table lotefilialexamerequisicao (
    fil_codigo integer,
    lfi_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer
);

create table lotefilialrequisicao (
    fil_codigo integer,
    lfi_codigo integer,
    req_codigo integer
);

create table materialenviado (
    fil_codigo integer,
    men_codigo integer,
    men_datahora timestamp,
    usr_codigo text,
    cel_codorigem integer,
    cel_coddestino integer,
    con_codigo integer,
    pac_codigo integer
);

create table materialenviadomaterial (
    fil_codigo integer,
    men_codigo integer,
    mat_codigo integer,
    mem_quantidade numeric
);

create table materialidentificado (
    fil_codigo integer,
    cel_codigo integer,
    mat_codigo integer,
    mid_codigo integer,
    mid_dataenvio timestamp,
    mid_dataretorno timestamp,
    usr_codenvio text,
    usr_codretorno text,
    mid_inutilizado boolean default false,
    men_codigo integer
);

create table motivoprocedimentosdb (
    mpp_descricaopaciente text,
    mpp_codigostatus text,
    mpp_recoleta text
);

create table recipcoleta (
    rec_codigo integer,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    rco_qtde integer,
    rco_volume numeric,
    rco_interface boolean default false
);

create table recipientes (
    fil_codigo integer,
    rec_codigo integer,
    rec_descricao text,
    rec_tipo text,
    rec_capacidade numeric,
    unm_codigo text,
    rec_volumeminimo numeric,
    unique (fil_codigo, rec_codigo)
);

create table recipmaterial (
    rec_codigo integer,
    fil_codigo integer,
    mco_codigo integer,
    rma_qtde numeric,
    mat_codigo integer
);

create table reciptriagem (
    rec_codigo integer,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    rtr_qtde integer,
    rtr_volume numeric,
    rtr_interface boolean default false,
    rco_interface boolean default false,
    rco_qtde integer,
    rco_volume numeric
);

create table solicitarsoroteca (
    fil_codigo integer,
    sso_codigo integer,
    sso_datahora timestamp,
    sso_datahoracancelamento timestamp,
    usr_codigo text,
    usr_codcancelamento text,
    set_codigo integer,
    usr_codentrega text,
    sso_datahoraentrega timestamp
);

create table solicitarsorotecatubo (
    fil_codigo integer,
    sso_codigo integer,
    fil_kodigo integer,
    ett_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    rec_codigo integer,
    eso_codigo integer,
    rec_kodigo integer
);

-- Financeiro

create table agencia (
    fil_codigo integer,
    bac_codigo integer,
    age_codigo text,
    age_descricao text
);

create table apropriacentrocusto (
    fil_codigo integer,
    ccu_reduzido integer,
    acu_codigo integer,
    acu_tipo text,
    con_codigo integer,
    acu_percentual numeric
);

create table apropriaplanoconta (
    fil_codigo integer,
    plc_reduzido integer,
    apl_codigo integer,
    apl_tipo text,
    con_codigo integer,
    apl_percentual numeric
);

create table baixa (
    fil_codigo integer,
    bxa_codigo integer,
    bxa_datahora timestamp,
    bxa_quantidadetitulos integer,
    bxa_valortotal numeric,
    bxa_valorjuros numeric,
    bxa_valormultas numeric,
    bxa_valoracrescimo numeric,
    bxa_valordescontos numeric,
    bxa_valortaxas numeric,
    usr_codigo text,
    usr_codcancelado text,
    bxa_situacao text,
    bxa_datacancelado timestamp,
    bxa_irrfvalor numeric,
    bxa_irrfvalorretido numeric,
    bxa_issvalor numeric,
    bxa_issvalorretido numeric,
    bxa_pisvalor numeric,
    bxa_pisvalorretido numeric,
    bxa_csllvalor numeric,
    bxa_csllvalorretido numeric,
    bxa_cofinsvalor numeric,
    bxa_cofinsvalorretido numeric,
    bxa_inssvalor numeric,
    bxa_inssvalorretido numeric,
    bxa_tipo text,
    bxa_descricaocancelamento text,
    mov_codigo integer
);

create table baixalanctocaixa (
    fil_codigo integer,
    lcx_codigo integer,
    bxa_codigo integer,
    est_codigo integer
);

create table baixareceberpagar (
    fil_codigo integer,
    bxa_codigo integer,
    rpg_codigo integer,
    bxa_datahora timestamp,
    bxa_quantidadetitulos integer,
    bxa_valortotal numeric,
    bxa_tipo text
);

create table banco (
    fil_codigo integer,
    bac_codigo integer,
    bac_descricao text
);

create table ccustoplanoconta (
    fil_codigo integer,
    ccu_reduzido integer,
    plc_reduzido integer,
    ccp_percentual numeric
);

create table centrocusto (
    fil_codigo integer,
    ccu_reduzido integer,
    ccu_descricao text,
    ccu_conta text,
    ccu_pai integer,
    ccu_operacao text,
    ccu_nivel integer
);

create table contrasenha (
    fil_codigo integer,
    cse_codigo integer,
    usr_codigo text,
    cse_motivo text,
    cse_desconto numeric,
    cse_datahora timestamp
);

create table fatura (
    fil_codigo integer,
    fat_codigo integer,
    con_codigo integer,
    fat_dtvenc date,
    fat_totalexames numeric,
    fat_totalmateriais numeric,
    fat_adicional numeric,
    fat_despcobranca numeric,
    fat_dtemis date,
    fat_dataarquivo timestamp,
    fat_percacrescimo numeric,
    fat_percdesconto numeric,
    fat_dtconferencia timestamp,
    fat_datacancelamento timestamp,
    fat_dtinicio date,
    fat_dtfim date,
    fat_mensagem text,
    usr_codcomissao text,
    fat_datacomissao timestamp,
    fat_nota integer,
    fat_totalexamesch numeric,
    fat_qtdeexames integer,
    fat_qtderequisicao integer,
    fat_datahora timestamp,
    usr_codigo text,
    usr_codconferencia text,
    usr_codcancelamento text,
    fat_descricaodesconto text,
    fat_descricaoacrescimo text,
    fat_qtdeguias text,
    fat_dtemisfat_dtvenc date
);

create table faturaexamerequisicao (
    fil_codigo integer,
    fat_codigo integer,
    fil_kodigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    exa_codfilho text,
    mco_codfilho integer,
    fer_totalmateriais numeric,
    fer_totalch numeric,
    fer_total numeric,
    fer_valorch numeric,
    fer_vlrbalcaoconvenio numeric,
    fer_ordem integer,
    fer_custocbhpm numeric,
    fer_ucocbhpm numeric,
    fer_portecbhpm text,
    fer_valorportecbhpm numeric,
    fer_notaipergs integer,
    met_codigo integer
);

create table faturanotafiscal (
    fil_codigo integer,
    fat_codigo integer,
    nfi_codigo integer,
    fnf_valorfatura numeric,
    fat_dtemisfat_dtvenc date
);

create table faturareceberpagar (
    fil_codigo integer,
    fat_codigo integer,
    rpg_codigo integer,
    frp_tipo text
);

create table faturarequisicao (
    fil_codigo integer,
    fat_codigo integer,
    fil_kodigo integer,
    req_codigo integer,
    con_codigo integer,
    fre_totalmateriais numeric,
    fre_totalexames numeric,
    fre_totalch numeric,
    fre_total numeric
);

create table formapagto (
    fil_codigo integer,
    fpg_codigo integer,
    fpg_descricao text
);

create table formapagtoparcelas (
    fil_codigo integer,
    fpg_codigo integer,
    fpp_parcela integer,
    fpp_intervalo integer
);

create table integracaosave (
    fil_codigo integer,
    isv_codigo integer,
    isv_datahora timestamp,
    usr_codigo text
);

create table integracaosaveexamerequisicao (
    fil_codigo integer,
    fil_codexportando integer,
    isv_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer
);

create table lanctocaixa (
    fil_codigo integer,
    lcx_codigo integer,
    est_codigo integer,
    cco_reduzido integer,
    lcx_documento text,
    lcx_vencimento date,
    lcx_valor numeric,
    lcx_valortotal numeric,
    lcx_conciliacao date,
    lcx_tipo text,
    lcx_tipopagamento text,
    fil_codentrefilial integer,
    lcx_nomedescfolha text,
    lcx_setordescfolha text,
    lcx_autorizadodescfolha text,
    lcx_datahora timestamp,
    lcx_banco integer,
    lcx_agencia text,
    lcx_obs text,
    lcx_tipodocumento text,
    usr_codigo text,
    lcx_nrcheque text,
    lcx_validadecartao date,
    lcx_nrcartao text,
    lcx_cartaocredito text,
    lcx_conta text,
    lcx_competencia date,
    usr_codcancelado text,
    lcx_datacancelado timestamp,
    mov_codigo integer,
    lcx_descricaocancelado text,
    lcx_valormulta numeric,
    lcx_valorjuro numeric,
    lcx_valoracrescimo numeric,
    lcx_valordesconto numeric,
    lcx_percentualmulta numeric,
    lcx_percentualjuro numeric,
    lcx_percentualacrescimo numeric,
    lcx_percentualdesconto numeric,
    hpa_codigo integer,
    lcx_situacao text,
    lcx_tipojuro text,
    lcx_kodigo integer,
    est_kodigo integer,
    lcx_tipoorigem text,
    lcx_descricaohistorico text,
    lcx_sacado text,
    lcx_nomepagador text,
    lcx_cpfpagador text,
    lcx_tipotransferencia text,
    lcx_pix text,
    opc_codigo text,
    lcc_valor numeric,
    rpg_datahora timestamp,
    rpg_competencia date,
    rpg_vencimento timestamp,
    rpg_codigo integer,
    rpg_tipo text,
    rpg_tipodocumento text,
    rpg_parcela integer,
    rpg_datadocumento date,
    rpg_dataprocessamento date,
    ser_codigo text,
    rpg_situacao text,
    rpg_valor numeric,
    rpg_valortotal numeric,
    rpg_tipocadastro text,
    rpg_numerodocumento text,
    rpg_codigodocumento text,
    crp_valor numeric,
    ccu_reduzido integer,
    lpl_valor numeric,
    lrp_valor numeric,
    plc_reduzido integer,
    lcx_anodmed text
);

create table lanctocaixabaixa (
    fil_codigo integer,
    lcx_codigo integer,
    est_codigo integer,
    bxa_codigo integer
);

create table lanctocaixacentrocusto (
    fil_codigo integer,
    lcx_codigo integer,
    est_codigo integer,
    ccu_reduzido integer,
    lcc_valor numeric,
    plc_reduzido integer,
    opc_codigo text
);

create table lanctocaixacentrocustorp (
    fil_codigo integer,
    lcx_codigo integer,
    est_codigo integer,
    ccu_reduzido integer,
    opc_codigo text,
    rpg_codigo integer,
    crp_valor numeric
);

create table lanctocaixaplanoconta (
    fil_codigo integer,
    lcx_codigo integer,
    est_codigo integer,
    plc_reduzido integer,
    opc_codigo text,
    lpl_valor numeric
);

create table lanctocaixaplanocontarp (
    fil_codigo integer,
    opc_codigo text,
    lcx_codigo integer,
    est_codigo integer,
    plc_reduzido integer,
    rpg_codigo integer,
    lrp_valor numeric
);

create table motivoscancelamentos (
    fil_codigo integer,
    mov_codigo integer,
    mov_descricao text,
    mov_exigejustificativa boolean default false,
    mov_codigonfse text
);

create table notafiscal (
    fil_codigo integer,
    ser_codigo text,
    nfi_dataemissao date,
    nfi_codigo integer,
    nfi_numero bigint,
    nfi_situacao text,
    nfi_valortotal numeric,
    nfi_subtotal numeric,
    nfi_tipo text,
    nfi_impostoacumulado numeric,
    nfi_tipocadastro text,
    ent_codigo integer,
    pac_codigo integer,
    con_codigo integer,
    nfi_numerorps bigint,
    usr_codigo text,
    usr_codimpressao text,
    usr_codcancelada text,
    fpg_codigo integer,
    nfi_datahora timestamp,
    nfi_datahoraimpressao timestamp,
    nfi_datahoracancelada timestamp,
    nfi_observacao text,
    nfi_irrfvalor numeric,
    nfi_irrfpercentual numeric,
    nfi_issvalor numeric,
    nfi_isspercentual numeric,
    nfi_pisvalor numeric,
    nfi_pispercentual numeric,
    nfi_csllvalor numeric,
    nfi_csllpercentual numeric,
    nfi_cofinsvalor numeric,
    nfi_cofinspercentual numeric,
    nfi_inssvalor numeric,
    nfi_insspercentual numeric,
    nfi_insspercentualoriginal numeric,
    nfi_irrfpercentualoriginal numeric,
    nfi_csllpercentualoriginal numeric,
    nfi_cofinspercentualoriginal numeric,
    nfi_isspercentualoriginal numeric,
    nfi_pispercentualoriginal numeric,
    nfi_descricaocancelamento text,
    mov_codigo integer,
    nfi_ipivalor numeric,
    nfi_ipipercentual numeric,
    nfi_icmsvalor numeric,
    nfi_icmspercentual numeric,
    cfo_codigo integer,
    ped_codigo integer,
    usr_codautorizafinanceira text,
    nfi_dataautorizafinanceira timestamp,
    nfi_percentualdesconto numeric,
    nfi_valordesconto numeric,
    nfi_valorfrete numeric,
    nfi_pdfrps bigint,
    nfi_xmlnfse bigint,
    nfi_nomepagador text,
    nfi_cpfpagador text,
    nfi_issretidopercentual numeric,
    nfi_issretidovalor numeric,
    nfi_issretidopercentualoriginal numeric,
    nfi_inssretidopercentual numeric,
    nfi_inssretidovalor numeric,
    nfi_inssretidopercentualoriginal numeric,
    nfi_cofinsretidopercentual numeric,
    nfi_cofinsretidovalor numeric,
    nfi_cofinsretidopercentualoriginal numeric,
    nfi_csllretidopercentual numeric,
    nfi_csllretidovalor numeric,
    nfi_csllretidopercentualoriginal numeric,
    nfi_irrfretidopercentual numeric,
    nfi_irrfretidovalor numeric,
    nfi_irrfretidopercentualoriginal numeric,
    nfi_pisretidopercentual numeric,
    nfi_pisretidovalor numeric,
    nfi_pisretidopercentualoriginal numeric,
    nfi_notaenviada boolean default false,
    nfi_statusnfse text,
    nfi_motivonfse text,
    nfi_datastatusnfse timestamp,
    nfi_protocolonfse text,
    nfi_chaverpsnfse text,
    nfi_chavenfse text,
    nfi_pesquisafornecedor text,
    fat_codigo integer,
    usr_codreimpressao text,
    nfi_datahorareimpressao timestamp,
    nfi_percdescontocondicionado text
);

create table notafiscalcomposicao (
    fil_codigo integer,
    nfi_codigo integer,
    nfi_kodigo integer
);

create table notafiscalservico (
    fil_codigo integer,
    nfi_codigo integer,
    svc_codigo integer,
    nfs_valor numeric,
    nfs_naturezaoperacao text,
    nfs_tipotributacao text,
    nfs_tributacaomunicipal text,
    nfs_tributavel text,
    nfs_itemlista text,
    nfs_tipocalculodeducao text,
    nfs_tipodeducao text,
    nfs_percentualdeduzir numeric
);

create table origemplanocusto (
    fil_codigo integer,
    opc_codigo text,
    opc_descricao text,
    opc_padrao boolean default false
);

create table planoconta (
    fil_codigo integer,
    plc_reduzido integer,
    plc_descricao text,
    plc_conta text,
    plc_tipo text,
    plc_apropriar integer,
    plc_nivel integer,
    plc_pai integer,
    plc_operacao text,
    plc_valor text,
    plc_valorcomsinal text
);

create table receberpagar (
    fil_codigo integer,
    rpg_codigo integer,
    rpg_datahora timestamp,
    rpg_vencimento timestamp,
    rpg_valortotal numeric,
    rpg_valor numeric,
    rpg_numerodocumento text,
    rpg_parcela integer,
    ent_codigo integer,
    con_codigo integer,
    pac_codigo integer,
    rpg_tipo text,
    rpg_situacao text,
    rpg_datacancelado timestamp,
    rpg_valormulta numeric,
    rpg_valorjuro numeric,
    rpg_valoracrescimo numeric,
    rpg_percentualmulta numeric,
    rpg_percentualjuro numeric,
    rpg_percentualacrescimo numeric,
    rpg_tipojuros text,
    rpg_valordesconto numeric,
    rpg_percentualdesconto numeric,
    rpg_tipodocumento text,
    rpg_taxa numeric,
    rpg_codigodocumento text,
    rpg_datadocumento date,
    rpg_dataprocessamento date,
    rpg_obs text,
    ser_codigo text,
    rpg_tipocadastro text,
    usr_codigo text,
    usr_codcancelado text,
    nfi_codigo integer,
    rpg_irrfvalor numeric,
    rpg_irrfpercentual numeric,
    rpg_issvalor numeric,
    rpg_isspercentual numeric,
    rpg_pisvalor numeric,
    rpg_pispercentual numeric,
    rpg_csllvalor numeric,
    rpg_csllpercentual numeric,
    rpg_cofinsvalor numeric,
    rpg_cofinspercentual numeric,
    rpg_inssvalor numeric,
    rpg_insspercentual numeric,
    rpg_competencia date,
    usr_codprotestocobranca text,
    usr_codcartoriocobranca text,
    usr_codavisocobranca text,
    rpg_dataavisocobranca timestamp,
    rpg_datacartoriocobranca timestamp,
    rpg_dataprotestocobranca timestamp,
    rpg_ipivalor numeric,
    rpg_ipipercentual numeric,
    rpg_icmsvalor numeric,
    rpg_icmspercentual numeric,
    rpg_valorfrete numeric,
    rpg_origem text,
    usr_codcomissao text,
    rpg_datacomissao timestamp,
    rpg_issretidopercentual numeric,
    rpg_issretidovalor numeric,
    rpg_inssretidopercentual numeric,
    rpg_inssretidovalor numeric,
    rpg_cofinsretidopercentual numeric,
    rpg_cofinsretidovalor numeric,
    rpg_csllretidopercentual numeric,
    rpg_csllretidovalor numeric,
    rpg_irrfretidopercentual numeric,
    rpg_irrfretidovalor numeric,
    rpg_pisretidopercentual numeric,
    rpg_pisretidovalor numeric,
    rcc_valor numeric,
    rpl_valor numeric,
    plc_reduzido integer,
    opc_codigo text,
    ccu_reduzido integer
);

create table receberpagarcentrocusto (
    fil_codigo integer,
    rpg_codigo integer,
    ccu_reduzido integer,
    rcc_valor numeric,
    plc_reduzido integer,
    rcc_codigo integer,
    opc_codigo text
);

create table receberpagarplanoconta (
    fil_codigo integer,
    rpg_codigo integer,
    plc_reduzido integer,
    rpl_valor numeric,
    opc_codigo text
);

create table receberpagarrp (
    fil_codigo integer,
    fil_kodigo integer,
    rpg_codigo integer,
    rpg_kodigo integer,
    rrp_tipo text,
    rpg_origem text,
    rpg_tipo text,
    rpg_situacao text
);

create table saldocontas (
    fil_codigo integer,
    cco_reduzido integer,
    sld_data timestamp,
    sld_saldo numeric
);

create table saldocontasvencimento (
    slv_saldo text,
    fil_codigo integer,
    cco_reduzido integer,
    slv_data date
);

-- O saldo da conta em cada data de conciliacao (saldo inicial + creditos - debitos conciliados ate a data, sem os
-- cancelados), refeito quando um lancamento da conta muda; os relatorios de saldo e o extrato o leem
create function atualizasaldocontas() returns trigger as $$
declare
    v_lcx lanctocaixa%rowtype;
begin
    if tg_op = 'DELETE' then v_lcx := old; else v_lcx := new; end if;
    delete from saldocontas where fil_codigo = v_lcx.fil_codigo and cco_reduzido = v_lcx.cco_reduzido;
    insert into saldocontas (fil_codigo, cco_reduzido, sld_data, sld_saldo)
    select d.fil_codigo, d.cco_reduzido, d.lcx_conciliacao,
           coalesce((select cco_sldinicial from contacorrente c where c.fil_codigo = d.fil_codigo and c.cco_reduzido = d.cco_reduzido), 0)
           + (select coalesce(sum(case when l.lcx_tipo = 'C' then l.lcx_valortotal else -l.lcx_valortotal end), 0) from lanctocaixa l
               where l.fil_codigo = d.fil_codigo and l.cco_reduzido = d.cco_reduzido and l.lcx_datacancelado is null
                 and l.lcx_conciliacao <= d.lcx_conciliacao)
      from (select distinct fil_codigo, cco_reduzido, lcx_conciliacao from lanctocaixa
             where fil_codigo = v_lcx.fil_codigo and cco_reduzido = v_lcx.cco_reduzido and lcx_conciliacao is not null and lcx_datacancelado is null) d;
    return null;
end;
$$ language plpgsql;

create trigger lanctocaixa_saldocontas after insert or update or delete on lanctocaixa
    for each row execute function atualizasaldocontas();

create table series (
    fil_codigo integer,
    ser_codigo text,
    ser_descricao text,
    ser_relacionarnfse boolean default false,
    ser_imprimirnota boolean default false,
    ser_solicitarrps boolean default false,
    ser_modelonota text,
    ser_tipomodelonota text,
    ser_modelonotacpf text,
    ser_tipomodelonotacpf text,
    ser_rps integer
);

create table servico (
    fil_codigo integer,
    svc_codigo integer,
    svc_descricao text,
    svc_naturezaoperacao text,
    svc_tipotributacao text,
    svc_tributacaomunicipal text,
    svc_tributavel text,
    svc_itemlista text,
    svc_enviardeducaonfse boolean default false,
    svc_percentualdeduzir numeric,
    svc_percentualibpt numeric,
    svc_tipo text,
    svc_tipocalculodeducao text,
    svc_tipodeducao text,
    svc_exigibilidade integer
);

create table servicoimposto (
    fil_codigo integer,
    svc_codigo integer,
    sim_imposto text,
    sim_valorinicial numeric,
    sim_valorfinal numeric,
    sim_valoraplicar numeric
);

-- Estoque

create table celulaestoque (
    fil_codigo integer,
    cel_codigo integer,
    cel_descricao text,
    cel_padrao boolean default false,
    cel_inativa boolean default false,
    cel_baixarautomatico boolean default false
);

create table cfop (
    fil_codigo integer,
    cfo_codigo integer,
    cfo_motivo text
);

create table conferenciaentrada (
    fil_codigo integer,
    cen_codigo integer,
    nfi_codigo integer,
    cen_datahora timestamp,
    cen_datahoracancelamento timestamp,
    usr_codigo text,
    usr_codcancelamento text,
    cen_observacao text,
    ped_codigo integer
);

create table conferenciaentradalanctoestoque (
    fil_codigo integer,
    cen_codigo integer,
    lce_codigo integer
);

create table conferenciaentradamaterial (
    fil_codigo integer,
    cen_codigo integer,
    mat_codigo integer,
    cel_codigo integer,
    cem_qtdesolicitada numeric,
    cem_qtderecebida numeric
);

create table conferenciaestoque (
    fil_codigo integer,
    ces_codigo integer,
    ces_datahora timestamp,
    ces_observacao text,
    usr_codigo text,
    cel_codigo integer
);

create table conferenciaestoquelanctoestoque (
    fil_codigo integer,
    ces_codigo integer,
    lce_codigo integer
);

create table conferenciaestoquematerial (
    fil_codigo integer,
    ces_codigo integer,
    mat_codigo integer,
    cma_quantidadeatual numeric,
    cma_quantidadenova numeric
);

create table cotacao (
    fil_codigo integer,
    cot_codigo integer,
    usr_codigo text,
    cot_datahora timestamp,
    cot_situacao text,
    cot_datafechamento timestamp,
    cot_observacao text,
    cot_dataabertura timestamp
);

create table cotacaoentidade (
    fil_codigo integer,
    cot_codigo integer,
    ent_codigo integer,
    cte_total numeric,
    cte_percentualdesconto numeric,
    cte_valordesconto numeric,
    cte_vendedor text,
    cte_prazoentrega text,
    cte_valorfrete numeric,
    cte_validadecotacao date,
    fpg_codigo integer,
    cte_tipodesconto text,
    cte_situacao text
);

create table cotacaoentidadeparcela (
    fil_codigo integer,
    cot_codigo integer,
    ent_codigo integer,
    cep_codigo integer,
    cep_datavencimento date,
    cep_valor numeric,
    cep_datavencimentocalculada date,
    cep_valorcalculado numeric
);

create table cotacaomaterial (
    fil_codigo integer,
    cot_codigo integer,
    mat_codigo integer,
    cma_quantidade numeric
);

create table cotacaomaterialentidade (
    fil_codigo integer,
    cot_codigo integer,
    mat_codigo integer,
    ent_codigo integer,
    cme_valorunitario numeric,
    cme_valordesconto numeric,
    cme_percentualdesconto numeric,
    cme_valortotal numeric,
    cme_quantidade numeric,
    cme_situacao text,
    cme_tipodesconto text
);

create table estoquemanual (
    fil_codigo integer,
    etm_codigo integer,
    etm_datahora timestamp,
    etm_observacao text,
    usr_codigo text,
    ree_codigo integer
);

create table estoquemanuallanctoestoque (
    fil_codigo integer,
    etm_codigo integer,
    lce_codigo integer
);

create table estoquemanualmaterial (
    fil_codigo integer,
    etm_codigo integer,
    mat_codigo integer,
    cel_codigo integer,
    emo_tipooperacao text,
    emo_quantidade numeric
);

create table estoquemanualmaterialpatrimonio (
    fil_codigo integer,
    cel_codigo integer,
    etm_codigo integer,
    mat_codigo integer,
    mtp_patrimonio text,
    set_codanterior integer
);

create table interfacematerial (
    fil_codigo integer,
    mat_codigo integer,
    mtp_patrimonio text,
    int_codigo integer
);

create table lanctoestoque (
    fil_codigo integer,
    lce_codigo integer,
    cel_codigo integer,
    mat_codigo integer,
    lce_datahora timestamp,
    lce_tipoorigem text,
    lce_quantidade numeric,
    lce_tipo text,
    lce_kodigo integer,
    lce_datahoracancelamento timestamp,
    lce_situacao text,
    lce_conciliacao timestamp,
    usr_codigo text,
    usr_codconciliacao text,
    usr_codcancelamento text,
    lce_valorunitario numeric,
    lce_valortotal numeric,
    lce_analisecritica text
);

create table lanctoestoquecmc (
    fil_codigo integer,
    cmc_codigo integer,
    lce_codigo integer,
    cmc_quantidade numeric,
    cmc_valorunitario numeric,
    cmc_valor numeric,
    cmc_valorunitarioentrada numeric
);

create table lanctoestoquepeps (
    fil_codigo integer,
    pep_codigo integer,
    lce_codigo integer,
    lce_kodigo integer,
    pep_quantidade numeric,
    pep_valor numeric,
    pep_saldorestante numeric,
    pep_valorunitario numeric
);

create table lanctoestoqueueps (
    fil_codigo integer,
    uep_codigo integer,
    lce_codigo integer,
    lce_kodigo integer,
    uep_quantidade numeric,
    uep_valor numeric,
    uep_saldorestante numeric,
    uep_valorunitario numeric
);

create table material (
    fil_codigo integer,
    mat_codigo integer,
    mat_descricao text,
    unm_codigo text,
    mat_solicitarlote boolean default false,
    mat_solicitarpatrimonio boolean default false,
    mat_imobilizado boolean default false,
    mat_valorunit numeric,
    mat_inativo boolean default false,
    tpm_codigo integer,
    mat_valorultcompra numeric,
    mat_dataultcompra date,
    mat_qtdeultcompra numeric,
    mat_ptoreposicao numeric,
    mat_dataultentrega date,
    mat_marca text,
    mat_modelo text,
    mat_reposicaoautomatica boolean default false,
    usr_codigo text,
    mat_fichatecnica boolean default false,
    mat_reutilizavel boolean default false,
    mat_observacao text,
    mat_diasavisolote integer,
    usr_codavisolote text,
    mat_avisarvalidadelote boolean default false,
    mat_ipiultcompra numeric,
    mat_freteultcompra numeric,
    mat_calcrateiofreteultcompra numeric,
    nfi_codigoultcompra integer,
    ped_codigoultcompra integer,
    cen_codigoultcompra integer,
    mat_criarlotekit text
);

create table materialalternativo (
    fil_codigo integer,
    mal_codigo text,
    mat_codigo integer
);

create table materiallote (
    fil_codigo integer,
    mll_codigo integer,
    mat_codigo integer,
    mll_lote text,
    mll_datalote date,
    mll_validadelote date,
    mll_quantidade numeric,
    mll_quantidadeconsumida numeric,
    usr_codigo text,
    mll_datahora timestamp,
    mll_observacao text,
    mll_datahoraremovido timestamp,
    mll_removido boolean default false,
    usr_codremovido text,
    usr_codaberturainicial text,
    usr_codfechado text,
    usr_codaberto text,
    mll_aberto timestamp,
    mll_aberturainicial timestamp,
    mll_fechado timestamp,
    lce_codigo integer
);

create table materiallotehistorico (
    fil_codigo integer,
    mll_codigo integer,
    moh_codigo integer,
    moh_datahora timestamp,
    moh_operacao text,
    moh_comentario text,
    usr_codigo text
);

create table materiallotelanctoestoque (
    fil_codigo integer,
    mll_codigo integer,
    lce_codigo integer,
    mll_quantidade numeric
);

create table materialpatrimonio (
    fil_codigo integer,
    mat_codigo integer,
    mtp_patrimonio text,
    mtp_numeroserie text,
    mtp_numeronotafiscal integer,
    set_codigo integer,
    mtp_inutilizado boolean default false
);

create table materialusuario (
    fil_codigo integer,
    mat_codigo integer,
    usr_codigo text,
    mus_tipo text
);

create table montagemkit (
    fil_codigo integer,
    mnt_codigo integer,
    mnt_datahora timestamp,
    usr_codigo text,
    mnt_observacao text
);

create table montagemkitconsumido (
    fil_codigo integer,
    mnt_codigo integer,
    mat_codigo integer,
    mat_codconsumido integer,
    mtc_quantidade numeric
);

create table montagemkitlanctoestoque (
    fil_codigo integer,
    mnt_codigo integer,
    lce_codigo integer
);

create table montagemkitmaterial (
    fil_codigo integer,
    mnt_codigo integer,
    mat_codigo integer,
    mnt_quantidade numeric,
    cel_codorigem integer,
    cel_coddestino integer
);

create table notafiscallanctoestoque (
    fil_codigo integer,
    nfi_codigo integer,
    lce_codigo integer
);

create table notafiscalmaterial (
    fil_codigo integer,
    nfi_codigo integer,
    mat_codigo integer,
    nfm_quantidade numeric,
    nfm_valorunitario numeric,
    nfm_valoripi numeric,
    nfm_percentualipi numeric,
    nfm_valoricms numeric,
    nfm_percentualicms numeric,
    nfm_valortotal numeric,
    nfm_valordesconto numeric,
    nfm_percentualdesconto numeric,
    nfm_estoquealterado boolean default false,
    nfm_ordem integer
);

create table pedido (
    fil_codigo integer,
    ped_codigo integer,
    ped_datahora timestamp,
    ped_observacao text,
    ped_dataautorizacao timestamp,
    ped_total numeric,
    ped_valordesconto numeric,
    ped_percentualdesconto numeric,
    fpg_codigo integer,
    cot_codigo integer,
    usr_codigo text,
    usr_codautorizacao text,
    ent_codigo integer,
    usr_codexclusao text,
    ped_dataexclusao timestamp,
    ped_nomevendedor text,
    ped_valorfrete numeric,
    cot_situacao text
);

create table pedidolanctoestoque (
    fil_codigo integer,
    ped_codigo integer,
    lce_codigo integer
);

create table pedidomaterial (
    fil_codigo integer,
    ped_codigo integer,
    mat_codigo integer,
    pma_quantidade numeric,
    pma_valorunitario numeric,
    pma_valordesconto numeric,
    pma_percentualdesconto numeric,
    pma_total numeric,
    pma_estoquealterado boolean default false
);

create table pedidoparcela (
    fil_codigo integer,
    ped_codigo integer,
    pep_codigo integer,
    pep_datavencimento timestamp,
    pep_valor numeric,
    pep_datavencimentocalculada timestamp,
    pep_valorcalculado numeric
);

create table saldoestoque (
    fil_codigo integer,
    mat_codigo integer,
    sde_data date,
    sde_saldo numeric,
    sde_totalpeps numeric,
    sde_totalueps numeric,
    sde_totalcmc numeric
);

create table saldoestoquecelula (
    fil_codigo integer,
    mat_codigo integer,
    cel_codigo integer,
    ces_data date,
    ces_saldo numeric,
    ces_totalpeps numeric,
    ces_totalueps numeric,
    ces_totalcmc numeric
);

-- Saldo do material na filial e na celula, um registro por data de movimento (a da conciliacao, ou a do lancamento):
-- entradas menos saidas dos lancamentos conciliados (O) e nao cancelados ate a data; o lancamento gravado, alterado
-- ou apagado refaz o saldo da sua data e das seguintes
create function atualizasaldoestoque(p_filial integer, p_material integer, p_celula integer, p_data date) returns void as $$
begin
    if p_data is null or p_material is null then
        return;
    end if;
    insert into saldoestoque (fil_codigo, mat_codigo, sde_data)
    select p_filial, p_material, p_data
     where not exists (select 1 from saldoestoque where fil_codigo = p_filial and mat_codigo = p_material and sde_data = p_data);
    update saldoestoque s
       set sde_saldo = (select coalesce(sum(case when l.lce_tipo = 'E' then l.lce_quantidade else -l.lce_quantidade end), 0)
                          from lanctoestoque l
                         where l.fil_codigo = p_filial and l.mat_codigo = p_material and l.lce_situacao = 'O'
                           and l.lce_datahoracancelamento is null and cast(coalesce(l.lce_conciliacao, l.lce_datahora) as date) <= s.sde_data)
     where s.fil_codigo = p_filial and s.mat_codigo = p_material and s.sde_data >= p_data;
    if p_celula is null then
        return;
    end if;
    insert into saldoestoquecelula (fil_codigo, mat_codigo, cel_codigo, ces_data)
    select p_filial, p_material, p_celula, p_data
     where not exists (select 1 from saldoestoquecelula where fil_codigo = p_filial and mat_codigo = p_material and cel_codigo = p_celula and ces_data = p_data);
    update saldoestoquecelula s
       set ces_saldo = (select coalesce(sum(case when l.lce_tipo = 'E' then l.lce_quantidade else -l.lce_quantidade end), 0)
                          from lanctoestoque l
                         where l.fil_codigo = p_filial and l.mat_codigo = p_material and l.cel_codigo = p_celula and l.lce_situacao = 'O'
                           and l.lce_datahoracancelamento is null and cast(coalesce(l.lce_conciliacao, l.lce_datahora) as date) <= s.ces_data)
     where s.fil_codigo = p_filial and s.mat_codigo = p_material and s.cel_codigo = p_celula and s.ces_data >= p_data;
end;
$$ language plpgsql;

create function saldoestoquelancamento() returns trigger as $$
begin
    if tg_op <> 'INSERT' then
        perform atualizasaldoestoque(old.fil_codigo, old.mat_codigo, old.cel_codigo, cast(coalesce(old.lce_conciliacao, old.lce_datahora) as date));
    end if;
    if tg_op <> 'DELETE' then
        perform atualizasaldoestoque(new.fil_codigo, new.mat_codigo, new.cel_codigo, cast(coalesce(new.lce_conciliacao, new.lce_datahora) as date));
    end if;
    return null;
end;
$$ language plpgsql;

create trigger saldoestoque after insert or update or delete on lanctoestoque for each row execute procedure saldoestoquelancamento();

create table tipomaterial (
    fil_codigo integer,
    tpm_codigo integer,
    tpm_descricao text
);

create table transfestoque (
    fil_codigo integer,
    tra_codigo integer,
    cel_coddestino integer,
    cel_codorigem integer,
    tra_datahora timestamp,
    usr_codigo text,
    ree_codigo integer,
    tra_origem text,
    usr_codcancelamento text,
    tra_datacancelamento timestamp
);

create table transfestoquelanctoestoque (
    fil_codigo integer,
    tra_codigo integer,
    lce_codigo integer
);

create table transfestoquematerial (
    fil_codigo integer,
    tra_codigo integer,
    mat_codigo integer,
    trm_quantidade numeric,
    usr_codcancelamento text,
    trm_datacancelamento timestamp
);

create table transfestoquematerialpatrimonio (
    fil_codigo integer,
    tra_codigo integer,
    mat_codigo integer,
    mtp_patrimonio text,
    set_codanterior integer
);

create table unidademedida (
    fil_codigo integer,
    unm_codigo text,
    unm_descricao text,
    unique (fil_codigo, unm_codigo)
);

-- Qualidade: nao conformidades

create table acaonaoconformidade (
    fil_codigo integer,
    anc_codigo integer,
    anc_descricao text,
    anc_solicitardescricao boolean default false
);

create table acoesnaoconformidade (
    fil_codigo integer,
    nac_codigo integer,
    anc_codigo integer,
    acn_analise text,
    acn_datahora timestamp,
    usr_codigo text,
    acn_descricaoacao text
);

create table naoconformidade (
    fil_codigo integer,
    nac_codigo integer,
    pnc_codigo integer,
    nac_descricaoprocedencia text,
    nac_datahora timestamp,
    usr_codigo text,
    usr_codconclusao text,
    usr_codanalise text,
    usr_codregistro text,
    nac_data date,
    mat_codigo integer,
    mll_codigo integer,
    nac_registro text,
    nac_analise text,
    nac_conclusao text,
    nac_notafiscal integer,
    nac_dataconclusao date,
    nac_situacao text,
    ent_codigo integer,
    nac_dataanalise date,
    nac_datahoraconclusao timestamp,
    nac_datahoraanalise timestamp,
    nac_tipoconclusao text,
    nac_identificadorconclusao integer,
    nac_urgente boolean default false,
    onc_codigo integer,
    nac_comprometimento boolean default false,
    tcf_codigo integer
);

create table naoconformidadelote (
    fil_codigo integer,
    nac_codigo integer,
    mll_codigo integer
);

create table origemnaoconformidade (
    onc_codigo integer,
    onc_descricao text,
    fil_codigo integer
);

create table procedencianaoconformidade (
    fil_codigo integer,
    pnc_codigo integer,
    pnc_descricao text,
    pnc_solicitardescricao boolean default false
);

create table requisicaonaoconformidade (
    fil_codigo integer,
    nac_codigo integer,
    req_codigo integer
);

create table setoresnaoconformidade (
    fil_codigo integer,
    nac_codigo integer,
    set_codigo integer,
    sna_codigo integer,
    sna_dataanaliseusuario date,
    sna_critica text,
    sna_tipo text,
    usr_codresponsavelsetor text
);

create table setoresnaoconformidadeusuario (
    fil_codigo integer,
    nac_codigo integer,
    sna_codigo integer,
    usr_codigo text,
    snu_datanotificado timestamp,
    snu_dataleitura timestamp
);

create table tiponaoconformidade (
    tcf_codigo integer,
    tcf_descricao text,
    fil_codigo integer
);

-- Configuracao, usuarios e mensagens

create table aparelhosinterface (
    apa_ultimoacesso text,
    apa_classe text,
    apa_nome text,
    apa_codigo serial
);

create table configuracao (
    cfg_codigo text,
    cfg_laboratorio text,
    cfg_fraseproibido text,
    cfg_fraseandamento text,
    cfg_fraseassinatura text,
    cfg_endereco text,
    cfg_bairro text,
    cfg_cidade text,
    cfg_cep text,
    cfg_fone text,
    cfg_fax text,
    cfg_responsavel text,
    cfg_diafatura text,
    cfg_uf text,
    cfg_email text,
    cfg_site text,
    cfg_frasedevedor text,
    cfg_complemento text,
    cfg_cnpj text,
    cfg_razaosocial text,
    cfg_verdevedora text,
    cfg_data date
);

create table configuracaoweb (
    cwe_baseweb text,
    cwe_filialpadrao integer
);

create table tipousuario (
    tpu_codigo integer,
    tpu_descricao text,
    tpu_inativo boolean default false
);

create table tipousuarioacesso (
    ass_codigo bigint,
    tpu_codigo integer
);

create table usuariomensagem (
    fil_codigo integer,
    nac_codigo integer,
    sna_codigo integer,
    usr_codnaoconformidade text,
    ume_codigo serial,
    usr_coddestino text,
    usr_codorigem text,
    ume_assunto text,
    ume_avisada boolean default false,
    ume_mensagem text,
    ume_confirmarleitura boolean default false,
    ume_situacao text,
    ume_hash integer,
    ume_datahora timestamp,
    ume_tipo text
);

create table usuariosenhas (
    usr_codigo text,
    usn_datahora timestamp,
    usn_senha text,
    usn_codigo text
);

-- Exportacao e integracoes

create table ambbpa (
    abp_servico integer,
    abp_classificacao integer,
    fil_codigo integer,
    abp_codigoamb text
);

create table conveniosintegracaooperadora (
    mco_kodigo integer,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    con_codigo integer,
    exa_kodigo text,
    cio_pesquisarequisicao boolean default false
);

create table dadosintegracaohospital (
    dih_codigo serial,
    dih_tipo text,
    dih_descricao text,
    dih_configuracao text
);

create table exportaapoio (
    fil_codigo integer,
    epa_codigo integer,
    con_codigo integer,
    pac_codigo integer,
    epa_operacao text,
    epa_exportado boolean default false,
    epa_datahora timestamp,
    epa_tabela text
);

create table exportafiliais (
    fil_codigo integer,
    efi_codigo integer,
    efi_datahora timestamp,
    efi_tipooperacao text,
    efi_operacao text,
    efi_exportado boolean default false
);

create table exportaintegracaohospital (
    fil_codigo integer,
    eih_codigo bigint,
    eih_datahora timestamp,
    eih_operacao text,
    eih_tipooperacao text,
    eih_exportado boolean default false,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer
);

create table exportaintegracaooperadora (
    eio_codigo integer,
    fil_codigo integer,
    req_codigo integer,
    exa_codigo text,
    con_codigo integer,
    eio_exportado boolean default false,
    eio_retorno text,
    eio_situacao text,
    eio_datahora timestamp,
    eio_operacao text,
    eio_tipooperacao text,
    pac_codigo integer,
    mco_codigo integer
);

create table exportapdf (
    est_codigo integer,
    fil_codigo integer,
    req_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    int_codigo integer,
    rec_codigo integer
);

create table exportaweb (
    fil_codigo integer,
    ewe_codigo bigint,
    ewe_datahora timestamp,
    ewe_exportado boolean default false,
    ewe_operacao text,
    ewe_tipooperacao text
);

create table filiaisexamesexportar (
    fil_codigo integer,
    fil_coddestino integer,
    exa_codigo text
);

create table filialemailaniversario (
    fil_codigo integer,
    fea_data date
);

create table historico (
    his_descricao text,
    fil_codigo integer,
    his_codigo integer
);

create table labexternologintegracao (
    fil_codigo integer,
    lae_codigo integer,
    lil_codigo serial,
    lil_datahorainicio timestamp,
    lil_datahorafim timestamp,
    lil_sucesso boolean default false,
    lil_tipooperacao text,
    lil_envio text,
    lil_retorno text,
    usr_codigo text
);

create table relacionamentosolus (
    sol_qtderecebida integer,
    sol_amb text,
    sol_material text,
    sol_qtdeamostra text,
    exa_codigo text,
    mco_codigo integer
);

create table relatoriosistema (
    rel_xml text,
    rel_codigo bigint
);

create table requisicaologcancelaguia (
    fil_codigo integer,
    rlg_codigo integer,
    rlg_filial text,
    con_codigo integer,
    req_codigo integer,
    rlg_numeroguiacancelada text,
    rlg_datacancelamentoguia date,
    usr_codcancelamentoguia text,
    rlg_situacaocancelamento text,
    rlg_retornocancelamento text
);

create table requisicaologcancelaguiaexames (
    fil_codigo integer,
    rlg_filial text,
    rlg_codigo integer,
    exa_codigo text,
    mco_codigo integer
);

-- Logs e auditoria

create table log (
    fil_codigo integer,
    log_datahora date,
    log_motivo text,
    log_tabela text,
    usr_codigo text,
    log_codigopesquisa text,
    log_operacao text
);

create table logcopia (
    log_data date,
    log_filial text,
    log_operacao text
);

create table logemail (
    fil_codigo integer,
    ema_codigo bigint,
    ema_datahora timestamp,
    ema_situacao text,
    ema_email text,
    ema_mensagem text,
    ema_assunto text,
    ema_anexo oid,
    ema_extensao text,
    req_codigo integer,
    pac_codigo integer,
    ema_origem text,
    con_codigo integer,
    ent_codigo integer
);

create table logexportaintegracaohospital (
    lei_situacao text,
    lei_retorno text,
    fil_codigo integer,
    eih_codigo bigint,
    lei_codigo integer,
    lei_datahora timestamp
);

create table logids (
    ids_datahora timestamp,
    ids_mensagem text,
    ids_exportado boolean default false,
    usr_codigo text,
    fil_codigo integer,
    exa_codigo text,
    mco_codigo integer,
    req_codigo integer,
    ids_falha boolean,
    ids_situacao text,
    ids_datahoraexportado timestamp,
    ids_codigo integer
);

create table logimportacaolabexterno (
    fil_codigo integer,
    lae_codigo integer,
    lil_codigo serial,
    lil_datahora timestamp,
    lil_log text
);

create table logpushapp (
    fil_codigo integer,
    lpa_codigo integer,
    lpa_datahora timestamp,
    lpa_enviado boolean default false,
    req_codigo integer,
    pac_codigo integer,
    lpa_datahoraenvio timestamp,
    lpa_idpush text,
    lpa_situacao text,
    lpa_token text,
    lpa_mensagem text,
    lpa_titulo text,
    lpa_origem text,
    lpa_filial text
);

create table lograstreabilidade (
    ras_codigo bigserial,
    ras_tabela text,
    ras_chave text,
    ras_tipooperacao text,
    ras_operacao text,
    ras_campos text,
    ras_loginusuario text,
    ras_datahora timestamp,
    ras_filialorigem integer
);

create table logsms (
    fil_codigo integer,
    sms_codigo bigint,
    sms_datahora timestamp,
    sms_situacao text,
    sms_mensagemerro text,
    sms_celular text,
    sms_mensagem text,
    sms_origem text,
    sms_dataenvio timestamp,
    pac_codigo integer,
    req_codigo integer,
    sms_id integer,
    sms_filial text
);

create table logvalidalote (
    lvl_datahora timestamp,
    fil_codigo integer
);

create table logvalidalotematerial (
    fil_codigo integer,
    mll_codigo integer,
    usr_codigo text
);

create table logwhatsapp (
    fil_codigo integer,
    wpp_codigo integer,
    wpp_datahora timestamp,
    wpp_situacao text,
    wpp_celular text,
    wpp_campos text,
    wpp_origem text,
    wpp_filial text,
    pac_codigo integer,
    req_codigo integer
);

create table tabeladescricaolog (
    tdl_codigo integer,
    tdl_descricao text
);

create table tabeladescricaologtabela (
    tdl_codigo integer,
    tll_codigo integer,
    tll_tabela text
);

-- A trilha da Auditoria de log: cada insert, update ou delete de uma tabela de tabeladescricaologtabela vai para
-- lograstreabilidade com a chave (as colunas dadas ao gatilho), cada coluna com o valor novo e o antigo, o
-- usuario e a filial da sessao (usuarioconectado, que o servidor de estacoes grava pelo pid da conexao no login e a
-- integracao com o usuario e a hora de origem do comando)
create function gravalograstreabilidade() returns trigger as $$
declare
    v_novo jsonb;
    v_antigo jsonb;
    v_chave text := '';
    v_sessao usuarioconectado%rowtype;
begin
    if not exists (select 1 from tabeladescricaologtabela where trim(tll_tabela) = tg_table_name) then
        return null;
    end if;
    if tg_op <> 'DELETE' then v_novo := to_jsonb(new); end if;
    if tg_op <> 'INSERT' then v_antigo := to_jsonb(old); end if;
    for i in 0 .. tg_nargs - 1 loop
        v_chave := v_chave || case when i > 0 then ', ' else '' end || tg_argv[i] || '=' || coalesce(coalesce(v_novo, v_antigo) ->> tg_argv[i], '');
    end loop;
    select * into v_sessao from usuarioconectado where usc_oid = pg_backend_pid() limit 1;
    insert into lograstreabilidade (ras_tabela, ras_chave, ras_tipooperacao, ras_operacao, ras_loginusuario, ras_datahora, ras_filialorigem)
    select tg_table_name, v_chave, left(tg_op, 1),
           string_agg('<campo><nome>' || attname || '</nome><new>' || coalesce(v_novo ->> attname, '') || '</new><old>'
                      || coalesce(v_antigo ->> attname, '') || '</old></campo>', '' order by attnum),
           v_sessao.usc_login, coalesce(v_sessao.usc_datahora, localtimestamp), coalesce(v_sessao.usc_filial, (coalesce(v_novo, v_antigo) ->> 'fil_codigo')::integer)
      from pg_attribute where attrelid = tg_relid and attnum > 0 and not attisdropped;
    return null;
end;
$$ language plpgsql;

insert into tabeladescricaolog (tdl_codigo, tdl_descricao) values (1, U&'Conv\00eanios'), (2, 'Exames'), (3, U&'M\00e9dicos'),
    (4, 'Pacientes'), (5, U&'Requisi\00e7\00f5es'), (6, U&'Tabelas de pre\00e7o'), (7, U&'Acessos de usu\00e1rios');
insert into tabeladescricaologtabela (tdl_codigo, tll_codigo, tll_tabela) values (1, 1, 'convenios'), (2, 1, 'exames'),
    (2, 2, 'examematcoleta'), (2, 3, 'examesetor'), (3, 1, 'medico'), (4, 1, 'paciente'), (5, 1, 'requisicao'),
    (5, 2, 'examerequisicao'), (6, 1, 'tabelaprecoexames'), (6, 2, 'detalhetabelapreco'), (7, 1, 'usuarioacesso'), (7, 2, 'usuariofilial');
create trigger convenios_log after insert or update or delete on convenios for each row execute function gravalograstreabilidade('fil_codigo', 'con_codigo');
create trigger exames_log after insert or update or delete on exames for each row execute function gravalograstreabilidade('fil_codigo', 'exa_codigo');
create trigger examematcoleta_log after insert or update or delete on examematcoleta for each row execute function gravalograstreabilidade('fil_codigo', 'exa_codigo', 'mco_codigo');
create trigger examesetor_log after insert or update or delete on examesetor for each row execute function gravalograstreabilidade('fil_codigo', 'exa_codigo', 'set_codigo');
create trigger medico_log after insert or update or delete on medico for each row execute function gravalograstreabilidade('fil_codigo', 'med_crm', 'med_conselho', 'med_uf');
create trigger paciente_log after insert or update or delete on paciente for each row execute function gravalograstreabilidade('fil_codigo', 'pac_codigo');
create trigger requisicao_log after insert or update or delete on requisicao for each row execute function gravalograstreabilidade('fil_codigo', 'req_codigo');
create trigger examerequisicao_log after insert or update or delete on examerequisicao for each row execute function gravalograstreabilidade('fil_codigo', 'req_codigo', 'exa_codigo', 'mco_codigo');
create trigger tabelaprecoexames_log after insert or update or delete on tabelaprecoexames for each row execute function gravalograstreabilidade('fil_codigo', 'tpe_codigo');
create trigger detalhetabelapreco_log after insert or update or delete on detalhetabelapreco for each row execute function gravalograstreabilidade('fil_codigo', 'tpe_codigo', 'exa_codigo', 'mco_codigo');
create trigger usuarioacesso_log after insert or update or delete on usuarioacesso for each row execute function gravalograstreabilidade('usr_codigo', 'ass_codigo');
create trigger usuariofilial_log after insert or update or delete on usuariofilial for each row execute function gravalograstreabilidade('usr_codigo', 'fil_codigo');

-- As telas excluem so a linha principal (Exame: exames e filiaisexamesexportar; Tabela de preco, Medico, Recipiente,
-- Medicamento, Unidade de medida, Paciente, Interface, Lab. externo, Setor, Termo de consentimento: a sua linha); os
-- detalhes dela vao com ela. Conferidas no fim da transacao, como as telas gravam a linha principal e os detalhes em
-- qualquer ordem. O historico do exame, as requisicoes e o que o equipamento ou o laboratorio ja recebeu ficam.
alter table examematcoleta add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examesetor add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examelayout add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examelayoutmetodo add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examelayoutmetodoincerteza add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletahospital add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletaitemplanilha add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletalabextdesm add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletalabexterno add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletataxa add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematconvenioprazo add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematgrupo add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematintdesmembrar add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examematinterface add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examesmatconvenio add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examesprincipios add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table materialexame add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table recipcoleta add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table reciptriagem add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table examecoletadestino add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table tagsresultadoanterior add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table detalhetabelapreco add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table detalhetabelaprecometodologia add foreign key (fil_codigo, exa_codigo) references exames (fil_codigo, exa_codigo) on delete cascade deferrable initially deferred;
alter table detalhetabelapreco add foreign key (fil_codigo, tpe_codigo) references tabelaprecoexames (fil_codigo, tpe_codigo) on delete cascade deferrable initially deferred;
alter table detalhetabelaprecometodologia add foreign key (fil_codigo, tpe_codigo) references tabelaprecoexames (fil_codigo, tpe_codigo) on delete cascade deferrable initially deferred;
alter table tabelaprecoexamesporte add foreign key (fil_codigo, tpe_codigo) references tabelaprecoexames (fil_codigo, tpe_codigo) on delete cascade deferrable initially deferred;
alter table tabelaprecoexamesusuario add foreign key (fil_codigo, tpe_codigo) references tabelaprecoexames (fil_codigo, tpe_codigo) on delete cascade deferrable initially deferred;
alter table medicocontato add foreign key (fil_codigo, med_crm, med_conselho, med_uf) references medico (fil_codigo, med_crm, med_conselho, med_uf) on delete cascade deferrable initially deferred;
alter table medicoconvenioproibido add foreign key (fil_codigo, med_crm, med_conselho, med_uf) references medico (fil_codigo, med_crm, med_conselho, med_uf) on delete cascade deferrable initially deferred;
alter table medicoconveniotiss add foreign key (fil_codigo, med_crm, med_conselho, med_uf) references medico (fil_codigo, med_crm, med_conselho, med_uf) on delete cascade deferrable initially deferred;
alter table medicoespecialidades add foreign key (fil_codigo, med_crm, med_conselho, med_uf) references medico (fil_codigo, med_crm, med_conselho, med_uf) on delete cascade deferrable initially deferred;
alter table medicoexameweb add foreign key (fil_codigo, med_crm, med_conselho, med_uf) references medico (fil_codigo, med_crm, med_conselho, med_uf) on delete cascade deferrable initially deferred;
alter table recipmaterial add foreign key (fil_codigo, rec_codigo) references recipientes (fil_codigo, rec_codigo) on delete cascade deferrable initially deferred;
alter table medprincipios add foreign key (fil_codigo, mto_codigo) references medicamentos (fil_codigo, mto_codigo) on delete cascade deferrable initially deferred;
alter table conversaounidade add foreign key (fil_codigo, unm_codigo) references unidademedida (fil_codigo, unm_codigo) on delete cascade deferrable initially deferred;
alter table conversaounidade add foreign key (fil_codigo, unm_coddestino) references unidademedida (fil_codigo, unm_codigo) on delete cascade deferrable initially deferred;
alter table pacienteentidade add foreign key (fil_codigo, pac_codigo) references paciente (fil_codigo, pac_codigo) on delete cascade deferrable initially deferred;
alter table pacienteentidadedestino add foreign key (fil_codigo, pac_codigo) references paciente (fil_codigo, pac_codigo) on delete cascade deferrable initially deferred;
alter table pacientelabexterno add foreign key (fil_codigo, pac_codigo) references paciente (fil_codigo, pac_codigo) on delete cascade deferrable initially deferred;
alter table pacientemedicamento add foreign key (fil_codigo, pac_codigo) references paciente (fil_codigo, pac_codigo) on delete cascade deferrable initially deferred;
alter table pacienteimagens add foreign key (fil_codigo, pac_codigo) references paciente (fil_codigo, pac_codigo) on delete cascade deferrable initially deferred;

alter table interfacematerial add foreign key (fil_codigo, int_codigo) references interface (fil_codigo, int_codigo) on delete cascade deferrable initially deferred;
alter table interfacerack add foreign key (fil_codigo, int_codigo) references interface (fil_codigo, int_codigo) on delete cascade deferrable initially deferred;
alter table examematinterface add foreign key (fil_codigo, int_codigo) references interface (fil_codigo, int_codigo) on delete cascade deferrable initially deferred;
alter table examematintdesmembrar add foreign key (fil_codigo, int_codigo) references interface (fil_codigo, int_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletalabexterno add foreign key (fil_codigo, lae_codigo) references labexterno (fil_codigo, lae_codigo) on delete cascade deferrable initially deferred;
alter table examematcoletalabextdesm add foreign key (fil_codigo, lae_codigo) references labexterno (fil_codigo, lae_codigo) on delete cascade deferrable initially deferred;
alter table setoresusuario add foreign key (fil_codigo, set_codigo) references setores (fil_codigo, set_codigo) on delete cascade deferrable initially deferred;
alter table modelotermoconsentimento add foreign key (fil_codigo, mtc_codigo) references termoconsentimento (fil_codigo, mtc_codigo) on delete cascade deferrable initially deferred;
-- Sequencias dos codigos (as da filial 1 como as cria o cadastro de filiais)

create sequence acaonaoconformidade_1_sequence;
create sequence agendamento_1_sequence;
create sequence agendamentoexamerequisicao_1_sequence;
create sequence baixa_1_sequence;
create sequence banhomaria_1_sequence;
create sequence categoriaprodutoalimentos_1_sequence;
create sequence celulaestoque_1_sequence;
create sequence centrocusto_1_sequence;
create sequence cidades_1_sequence;
create sequence conferenciaentrada_1_sequence;
create sequence conferenciaestoque_1_sequence;
create sequence configuracao_sequence;
create sequence contacorrente_1_sequence;
create sequence contrasenha_1_sequence;
create sequence contrassenharequisicao_1_sequence;
create sequence convenios_1_sequence;
create sequence cotacao_1_sequence;
create sequence embalagemproduto_1_sequence;
create sequence entidade_1_sequence;
create sequence especialidades_1_sequence;
create sequence especie_1_sequence;
create sequence estantes_1_sequence;
create sequence estoquemanual_1_sequence;
create sequence examerequisicaohash_1_sequence;
create sequence examerequisicaohistoricolaudo_1_sequence;
create sequence examerequisicaosetor_1_sequence;
create sequence exportaapoio_1_sequence;
create sequence exportafiliais_1_sequence;
create sequence exportaintegracaohospital_1_sequence;
create sequence exportaintegracaooperadora_1_sequence;
create sequence exportaweb_1_sequence;
create sequence fatura_1_sequence;
create sequence fatura_sequence;
create sequence formapagto_1_sequence;
create sequence geladeiras_1_sequence;
create sequence geladeirastemperaturas_1_sequence;
create sequence historicopadrao_1_sequence;
create sequence historicoregistrocontato_1_sequence;
create sequence historicoregistrocontato_sequence;
create sequence historicos_1_sequence;
create sequence identificadorlamina_1_sequence;
create sequence indicacaopaciente_sequence;
create sequence integracaosave_1_sequence;
create sequence interface_1_sequence;
create sequence labexterno_1_sequence;
create sequence lanctocaixa_1_sequence;
create sequence lanctocaixa_sequence;
create sequence lanctoestoque_1_sequence;
create sequence layout_1_sequence;
create sequence log_1_sequence;
create sequence logemail_1_sequence;
create sequence logoffline_1_sequence;
create sequence logpushapp_1_sequence;
create sequence logsms_1_sequence;
create sequence logwhatsapp_1_sequence;
create sequence loteapoio_1_sequence;
create sequence lotefilial_1_sequence;
create sequence material_1_sequence;
create sequence materialcoleta_1_sequence;
create sequence materialenviado_1_sequence;
create sequence materialidentificado_1_sequence;
create sequence materiallote_1_sequence;
create sequence materiallotehistorico_1_sequence;
create sequence medicamentos_1_sequence;
create sequence medicocontato_1_sequence;
create sequence metodologia_1_sequence;
create sequence montagemkit_1_sequence;
create sequence motivoalteracao_1_sequence;
create sequence motivocontato_1_sequence;
create sequence motivorecoleta_1_sequence;
create sequence motivoscancelamentos_1_sequence;
create sequence naoconformidade_1_sequence;
create sequence notafiscal_1_sequence;
create sequence orcamento_1_sequence;
create sequence origemnaoconformidade_1_sequence;
create sequence paciente_1_sequence;
create sequence pais_1_sequence;
create sequence pedido_1_sequence;
create sequence planoconta_1_sequence;
create sequence prazoentrega_1_sequence;
create sequence preagendamentoevento_1_sequence;
create sequence principios_1_sequence;
create sequence prioridade_1_sequence;
create sequence procedencianaoconformidade_1_sequence;
create sequence produtoalimentos_1_sequence;
create sequence raca_1_sequence;
create sequence receberpagar_1_sequence;
create sequence recipientes_1_sequence;
create sequence requisicao_1_sequence;
create sequence requisicao_sequence;
create sequence requisicaoestoque_1_sequence;
create sequence requisicaohash_1_sequence;
create sequence requisicaolog_1_sequence;
create sequence requisicaologcancelaguia_1_sequence;
create sequence requisicaoweb_1_sequence;
create sequence rota_1_sequence;
create sequence salaatendimento_1_sequence;
create sequence servico_1_sequence;
create sequence setores_1_sequence;
create sequence setoresnaoconformidade_1_sequence;
create sequence situacao_1_sequence;
create sequence solicitarsoroteca_1_sequence;
create sequence tabelaprecoexames_1_sequence;
create sequence taxa_1_sequence;
create sequence termoconsentimento_1_sequence;
create sequence tipomaterial_1_sequence;
create sequence tipomaterialcoleta_1_sequence;
create sequence tiponaoconformidade_1_sequence;
create sequence tipousuario_1_sequence;
create sequence tipousuario_sequence;
create sequence transfestoque_1_sequence;
create sequence unimedvtrp_sequence;

-- Funcoes que o SQL do programa chama (consultas, liberacao de exames, relatorios)

-- Requisicao mae da multiguia (requisicaorequisicao: mae em req_codigo, filha em req_kodigo); a propria sem mae
create function pegacodigomultiguiamae(p_filial integer, p_requisicao integer) returns integer as $$
    select coalesce((select min(req_codigo) from requisicaorequisicao where fil_codigo = p_filial and req_kodigo = p_requisicao),
                    p_requisicao);
$$ language sql stable;

-- A mae e as filhas da multiguia da requisicao
create function requisicoesmultiguia(p_filial integer, p_requisicao integer) returns table (requisicao integer) as $$
    select pegacodigomultiguiamae(p_filial, p_requisicao)
    union
    select req_kodigo from requisicaorequisicao
     where fil_codigo = p_filial and req_codigo = pegacodigomultiguiamae(p_filial, p_requisicao)
     order by 1;
$$ language sql stable;

-- As requisicoes da multiguia da requisicao (com ela mesma se pedido, tambem fora de multiguia; as excluidas se pedido),
-- ou null quando nao resta nenhuma
create function verificamultiguiasevtevex(p_filial integer, p_requisicao integer, p_adicionaratual boolean,
                                          p_excluidas boolean) returns integer[] as $$
    select array_agg(r.requisicao order by r.requisicao)
      from requisicoesmultiguia(p_filial, p_requisicao) r
      join requisicao q on q.fil_codigo = p_filial and q.req_codigo = r.requisicao
     where (p_adicionaratual or r.requisicao <> p_requisicao)
       and (p_excluidas or not coalesce(q.req_excluida, false));
$$ language sql stable;

-- Requisicao cuja etiqueta de coleta leva o exame: a mae da multiguia
create function requisicaoetiqcoleta(p_filial integer, p_requisicao integer, p_exame text, p_material integer) returns integer as $$
    select pegacodigomultiguiamae(p_filial, p_requisicao);
$$ language sql stable;

create function pegaresultadoexame(p_filial integer, p_requisicao integer, p_exame text, p_material integer) returns text as $$
    select exr_resultado from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material;
$$ language sql stable;

create function pegadataentregaexame(p_filial integer, p_exame text, p_material integer, p_requisicao integer) returns timestamp as $$
    select exr_dataentregaprev from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material;
$$ language sql stable;

create function pegaurgenteexame(p_filial integer, p_exame text, p_material integer, p_requisicao integer) returns boolean as $$
    select exr_urgente from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material;
$$ language sql stable;

-- Ultimo hash gravado do resultado do exame
create function pegahashresultadoexame(p_filial integer, p_requisicao integer, p_exame text, p_material integer) returns text as $$
    select exh_hash from examerequisicaohash
     where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material
     order by exh_datahora desc nulls last, exh_codigo desc limit 1;
$$ language sql stable;

create function pegadescricaoexamerequisicao(p_filial integer, p_requisicao integer) returns text as $$
    select string_agg(b.exa_descricao, ', ' order by a.exa_codigo)
      from examerequisicao a
      join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo
     where a.fil_codigo = p_filial and a.req_codigo = p_requisicao and not coalesce(a.exr_excluido, false);
$$ language sql stable;

create function pegacodigoexamerequisicao(p_filial integer, p_requisicao integer) returns text as $$
    select string_agg(exa_codigo, ', ' order by exa_codigo) from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and not coalesce(exr_excluido, false);
$$ language sql stable;

-- Os exames do orcamento (de todos os convenios dele), como os da requisicao acima
create function pegadescricaoexameorcamento(p_filial integer, p_orcamento integer) returns text as $$
    select string_agg(b.exa_descricao, ', ' order by a.exa_codigo)
      from (select distinct fil_codigo, exa_codigo from orcamentoconvenioexame
             where fil_codigo = p_filial and orc_codigo = p_orcamento) a
      join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo;
$$ language sql stable;

create function pegacodigoexameorcamento(p_filial integer, p_orcamento integer) returns text as $$
    select string_agg(distinct exa_codigo, ', ' order by exa_codigo) from orcamentoconvenioexame
     where fil_codigo = p_filial and orc_codigo = p_orcamento;
$$ language sql stable;

create function pegadatasconferenciaexamerequisicao(p_filial integer, p_requisicao integer) returns text as $$
    select string_agg(distinct to_char(exr_dataassina, 'DD/MM/YYYY'), ', ') from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and not coalesce(exr_excluido, false);
$$ language sql stable;

create function pegadatasimpressaoexamerequisicao(p_filial integer, p_requisicao integer) returns text as $$
    select string_agg(distinct to_char(exr_dataimpresso, 'DD/MM/YYYY'), ', ') from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and not coalesce(exr_excluido, false);
$$ language sql stable;

-- Todos os exames (nao excluidos) da requisicao estao na situacao
create function todosexamesnasituacao(p_filial integer, p_requisicao integer, p_situacao text) returns boolean as $$
    select not exists (select 1 from examerequisicao
                        where fil_codigo = p_filial and req_codigo = p_requisicao and not coalesce(exr_excluido, false)
                          and coalesce(exr_situacao, '') <> p_situacao);
$$ language sql stable;

-- Todos os exames da requisicao (nao excluidos, fora os so de faturamento 'A') estao prontos: entregues, conferidos ou
-- impressos, e lancados quando os parametros nao pedem conferencia (como o aviso de resultado por push e por e-mail)
create function todosexamesprontos(p_filial integer, p_requisicao integer) returns boolean as $$
    select count(*) = count(case when exr_situacao in ('E', 'C', 'I')
                                  or (exr_situacao = 'L'
                                      and not coalesce((select par_needconferencia from parametros limit 1), false))
                                 then 1 end)
      from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and not coalesce(exr_excluido, false)
       and coalesce(exr_situacao, '') <> 'A';
$$ language sql stable;

create function medicamentosrequisicao(p_filial integer, p_requisicao integer) returns setof text as $$
    select b.mto_descricao
      from requisicaomedicamento a
      join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo
     where a.fil_codigo = p_filial and a.req_codigo = p_requisicao
     order by b.mto_descricao;
$$ language sql stable;

create function pegaalternativoexameinterface(p_filial integer, p_exame text, p_material integer, p_interface integer) returns text as $$
    select emi_alternativo from examematinterface
     where fil_codigo = p_filial and exa_codigo = p_exame and mco_codigo = p_material and int_codigo = p_interface;
$$ language sql stable;

-- O exame se desmembra em outros na interface (examematintdesmembrar)
create function examedesmembrado(p_filial integer, p_exame text, p_material integer, p_interface integer) returns boolean as $$
    select exists (select 1 from examematintdesmembrar
                    where fil_codigo = p_filial and exa_codigo = p_exame and mco_codigo = p_material and int_codigo = p_interface);
$$ language sql stable;

-- Tubos dos exames filhos do exame desmembrado na requisicao, separados por virgula
create function pegatubodesmembrado(p_filial integer, p_requisicao integer, p_tubo integer, p_exame text, p_material integer,
                                    p_interface integer) returns text as $$
    select string_agg(distinct cast(b.rec_codigo as text), ',')
      from examematintdesmembrar a
      join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo
                                     and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo
     where a.fil_codigo = p_filial and a.exa_codigo = p_exame and a.mco_codigo = p_material and a.int_codigo = p_interface
       and b.req_codigo = p_requisicao and b.rec_codigo <> p_tubo;
$$ language sql stable;

-- Quantidade de CH do exame na requisicao
create function calculachexamerequisicao(p_filial integer, p_convenio integer, p_requisicao integer, p_exame text,
                                         p_material integer) returns numeric as $$
    select coalesce(exr_vlrchexame, 0) from examerequisicao
     where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material;
$$ language sql stable;

-- Valor do CH do exame na requisicao; sem ele, o do convenio
create function calculachconvenio(p_filial integer, p_convenio integer, p_requisicao integer, p_exame text,
                                  p_material integer) returns numeric as $$
    select coalesce((select exr_vlrch from examerequisicao
                      where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material),
                    (select con_valorch from convenios where fil_codigo = p_filial and con_codigo = p_convenio), 0);
$$ language sql stable;

-- O valor arredondado nas casas pelo modo de java.math.RoundingMode (o ordinal que os parametros guardam: 0 UP,
-- 1 DOWN, 2 CEILING, 3 FLOOR, 4 HALF_UP, 5 HALF_DOWN, 6 HALF_EVEN); sem modo, HALF_UP
create function round(p_valor numeric, p_casas integer, p_modo integer) returns numeric as $$
declare
    v_truncado numeric := trunc(p_valor, p_casas);
    v_unidade numeric := power(10::numeric, -p_casas);
    v_resto numeric := abs(p_valor - v_truncado);
begin
    if p_valor is null or v_resto = 0 then
        return round(p_valor, p_casas);
    end if;
    return round(case coalesce(p_modo, 4)
        when 0 then v_truncado + sign(p_valor) * v_unidade
        when 1 then v_truncado
        when 2 then case when p_valor > 0 then v_truncado + v_unidade else v_truncado end
        when 3 then case when p_valor < 0 then v_truncado - v_unidade else v_truncado end
        when 5 then case when v_resto = v_unidade / 2 then v_truncado else round(p_valor, p_casas) end
        when 6 then case when v_resto = v_unidade / 2 and mod(v_truncado / v_unidade, 2) = 0 then v_truncado
                         else round(p_valor, p_casas) end
        else round(p_valor, p_casas) end, p_casas);
end;
$$ language plpgsql immutable;

-- Preco do exame na requisicao pelos valores gravados nele (CH x valor do CH, porte, custo operacional e UCO,
-- ou o valor do exame), mais o material quando o convenio o cobra; casas decimais e arredondamento
-- (RoundingMode.ordinal: 1 DOWN e 3 FLOOR truncam) dos parametros
create function calculaprecototalexamerequisicao(p_filial integer, p_convenio integer, p_requisicao integer, p_exame text,
        p_material integer, p_valorconvenio boolean, p_faturamento boolean, p_adicionando boolean, p_vlrchexame numeric,
        p_vlrch numeric, p_valorporte numeric, p_valorcusto numeric, p_valoruco numeric, p_vlrbalcao numeric,
        p_faturado boolean, p_vlrmaterial numeric, p_vlrbalcaoconvenio numeric, p_precosdiferenciados boolean,
        p_reajuste text, p_cobrmaterial boolean, p_percpgtomaterial numeric, p_percpgto numeric, p_tpcalcfatu text,
        p_tpcalcch text, p_perguntarpercbalcao boolean, p_acrescimo numeric, p_bonus numeric, p_tabelapreco integer,
        p_acrescimoporte numeric, p_acrescimouco numeric, p_descontoporte numeric, p_descontouco numeric,
        p_valorch numeric, p_casas integer, p_arredondamento integer, p_precometodologia boolean,
        p_metodologia integer) returns numeric as $$
declare
    v_valor numeric;
begin
    v_valor := coalesce(p_vlrchexame, 0) * coalesce(p_vlrch, 0) + coalesce(p_valorporte, 0) + coalesce(p_valorcusto, 0)
               + coalesce(p_valoruco, 0);
    if v_valor = 0 then
        select coalesce(exr_vlrexame, 0) into v_valor from examerequisicao
         where fil_codigo = p_filial and req_codigo = p_requisicao and exa_codigo = p_exame and mco_codigo = p_material;
    end if;
    if coalesce(p_cobrmaterial, false) then
        v_valor := coalesce(v_valor, 0) + coalesce(p_vlrmaterial, 0);
    end if;
    if coalesce(p_arredondamento, 4) in (1, 3) then
        return trunc(coalesce(v_valor, 0), coalesce(p_casas, 2));
    end if;
    return round(coalesce(v_valor, 0), coalesce(p_casas, 2));
end;
$$ language plpgsql stable;

-- O lancamento de estoque pode ser estornado: o saldo do material na celula (entradas menos saidas nao canceladas)
-- cobre a quantidade
create function verificapodecancelarlanctoestoque(p_filial integer, p_material integer, p_celula integer, p_data date,
                                                  p_quantidade numeric) returns boolean as $$
    select coalesce(sum(case when lce_tipo = 'E' then lce_quantidade else -lce_quantidade end), 0) >= p_quantidade
      from lanctoestoque
     where fil_codigo = p_filial and mat_codigo = p_material and cel_codigo = p_celula and lce_datahoracancelamento is null;
$$ language sql stable;

-- Comissao do medico no convenio
create function pegavalorcomissaomedicoconvenio(p_filial integer, p_convenio integer, p_crm text, p_conselho text,
                                                p_uf text) returns numeric as $$
    select mco_comissao from medicoconvenio
     where fil_codigo = p_filial and con_codigo = p_convenio and med_crm = p_crm and med_conselho = p_conselho and med_uf = p_uf
     limit 1;
$$ language sql stable;

-- A idade do paciente (em dias, meses ou anos: D, M, A) esta na faixa, como ExameUtil.intervaloValido
create function intervalo_valido(p_inicio integer, p_fim integer, p_tipoinicio text, p_tipofim text, p_tipoidade text,
                                 p_idade integer) returns boolean as $$
    select case when p_tipoidade is null then false
                else (p_inicio * case upper(p_tipoinicio) when 'A' then 365 when 'M' then 31 else 1 end)
                         <= (p_idade * case upper(p_tipoidade) when 'A' then 365 when 'M' then 31 else 1 end)
                     and (p_idade * case upper(p_tipoidade) when 'A' then 365 when 'M' then 31 else 1 end)
                         <= (p_fim * case upper(p_tipofim) when 'A' then 365 when 'M' then 31 else 1 end) end;
$$ language sql immutable;

-- O elemento <tag>...</tag> de um texto xml, e o conteudo dele
create function pegartag(p_xml text, p_tag text) returns text as $$
    select substring(p_xml from '(<' || p_tag || '[ >].*</' || p_tag || '>)');
$$ language sql immutable;

create function pegarvalortag(p_xml text, p_tag text) returns text as $$
    select substring(p_xml from '<' || p_tag || '(?: [^>]*)?>(.*?)</' || p_tag || '>');
$$ language sql immutable;

create function validarxml(p_xml text) returns boolean as $$
    select p_xml is not null and xml_is_well_formed_document(p_xml);
$$ language sql immutable;

-- Texto sem as marcas html
create function strip_tags(p_texto text) returns text as $$
    select regexp_replace(p_texto, '<[^>]*>', '', 'g');
$$ language sql immutable;

-- O numero de uma guia (so os digitos) para ordenar as guias da fatura; sem digitos, nulo
create function stringtodouble_index(p_texto text) returns double precision as $$
    select nullif(regexp_replace(p_texto, '[^0-9]', '', 'g'), '')::double precision;
$$ language sql immutable;

-- Visoes

-- As filiais com o nome que o filtro dos graficos le
create view filial as select * from filiais_postocoleta;

-- Linhas que o inicio precisa: os parametros (sem licenca) e a filial 1, do tipo C (coleta).
insert into parametros (par_tipointegracao) values ('N');
insert into filiais_postocoleta (fil_codigo, fil_descricao, fil_tipobase, fil_integrar, fil_webpdf, fil_webstandalone)
    values (1, 'Filial 1', 'C', false, false, false);

-- Os protocolos que a configuracao de equipamento oferece: um por driver de interfaceamento.interfaces que tem
-- fabrica e listener, com o nome da fabrica (o pacote junto ao nome, onde dois drivers tem o mesmo nome).
insert into aparelhosinterface (apa_nome, apa_classe) values
    (U&'3M Detec\00e7\00e3o Molecular', 'deteccaomolecular3m'),
    ('Abbott Architect', 'architect'),
    ('Abbott Axsym', 'axsym'),
    ('Abbott Cell-Dyn 1600', 'cd1600'),
    ('Abbott Cell-Dyn 1700', 'cd1700'),
    ('Abbott Cell-Dyn 3000', 'cd3000'),
    ('Abbott Cell-Dyn 3500 (cd3200)', 'cd3200'),
    ('Abbott Cell-Dyn 3500 (cd3500)', 'cd3500'),
    ('Abbott Cell-Dyn 3700', 'cd3700'),
    ('ABL80 Flex', 'abl80flex'),
    ('ABX Micros 60', 'micros60'),
    ('Access2', 'access2'),
    ('ACL Elite', 'aclelite'),
    ('ACL Top 300', 'acltop300'),
    ('ACS: 180 (acs180)', 'acs180'),
    ('ACS: 180 (acs180se)', 'acs180se'),
    ('Advia 1200 (advia1200)', 'advia1200'),
    ('Advia 1200 (advia1200v2)', 'advia1200v2'),
    ('Advia 1800', 'advia1800'),
    ('Advia 1800 V1', 'advia1800v1'),
    ('Advia Centaur', 'adviacentaur'),
    ('Advia Centaur CP', 'adviacentaurcp'),
    ('Architect SR 1000i (architectci8200)', 'architectci8200'),
    ('Architect SR 1000i (architectsr1000i)', 'architectsr1000i'),
    ('Architect SR 2000i', 'architectsr2000i'),
    ('Atellica Solution', 'atellicasolution'),
    ('AUD-H5', 'audh5'),
    ('Audmax 360', 'audmax360'),
    ('Audmax Evolution', 'audmaxevolution'),
    ('Audmax Evolution Rede', 'audmaxevolutionrede'),
    ('Audmax240', 'audmax240'),
    ('Autoscan Labpro 5.0', 'autoscanlabpro50'),
    ('BA 200', 'ba200'),
    ('BA 400', 'ba400'),
    ('Bactec', 'bactec'),
    ('Bayer Advia 120', 'advia120serial'),
    ('BC 2300', 'bc2300'),
    ('BC 2800 (bc2800)', 'bc2800'),
    ('BC 2800 (bc2800b)', 'bc2800b'),
    ('BC 3000', 'bc3000'),
    ('BC 3200', 'bc3200'),
    ('BC 5000', 'bc5000'),
    ('BC 5150 (bc5150)', 'bc5150'),
    ('BC 5150 (bc5150bd)', 'bc5150bd'),
    ('BC 5380', 'bc5380'),
    ('BC 5800', 'bc5800'),
    ('BC-20S', 'bc20s'),
    ('BC-30 VET', 'bc30vet'),
    ('BC-5500', 'bc5500'),
    ('Beckman Coulter Access', 'access'),
    ('Beckman Coulter DxH500', 'dxh500'),
    ('Beckman CX', 'beckmancx'),
    ('Beckman CX 9', 'beckmamcx9'),
    ('Beckman CX5', 'beckmancx5'),
    ('Beckman UniCel Dxh 800', 'uniceldxh800'),
    ('Beckman UniCel DxI', 'uniceldxi'),
    ('Bio-Had D10 Hemoglobin Testing System', 'bioradd10'),
    ('Biocon', 'biocon'),
    ('Biossays 240 Plus', 'biossays240plus'),
    ('BioSystems A15', 'biosystemsa15'),
    ('BioSystems A25', 'biosystemsa25'),
    ('BK-6310', 'bk6310'),
    ('BM 200', 'bm200'),
    ('Bravo', 'bravo'),
    ('BS 120', 'bs120'),
    ('BS 200 (bs200)', 'bs200'),
    ('BS 200 (mykov200)', 'mykov200'),
    ('BS 230', 'bs230'),
    ('BS 300', 'bs300'),
    ('BS 360e', 'bs360e'),
    ('BS 380', 'bs380'),
    ('BS 400', 'bs400'),
    ('BS 600', 'bs600'),
    ('BS 800', 'bs800'),
    ('BS-240 PRO', 'bs240pro'),
    ('BS-240VET', 'bs240vet'),
    ('BTLyzer 150', 'bt150'),
    ('C560', 'c560'),
    ('CA 430A', 'ca430a'),
    ('CB350i', 'cb350i'),
    ('Cell-Dyn Emerald', 'cdemerald'),
    ('Cell-Dyn Ruby', 'cdruby'),
    ('ChemWell (chemwell)', 'chemwell'),
    ('ChemWell (chemwellt)', 'chemwellt'),
    ('CM 200', 'cm200'),
    ('CM 250', 'cm250'),
    ('CMD 600', 'cmd600'),
    ('Coagmaster 2.0', 'coagmaster20'),
    ('Cobas 6000', 'cobas6000'),
    ('Cobas B-221', 'cobasb221'),
    ('Cobas B121-B', 'cobasb121b'),
    ('Cobas C111', 'cobasc111'),
    ('Cobas c311', 'cobasc311'),
    ('Cobas Micros OT (cobasot)', 'cobasot'),
    ('Cobas Micros OT (cobasotlmg)', 'cobasotlmg'),
    ('Combilyzer 13 Human', 'combilyzer13Human'),
    ('Coulter GenS', 'gens'),
    ('Coulter LH 750 (lh750)', 'lh750'),
    ('Coulter LH 750 (lh750uni)', 'lh750uni'),
    ('Coulter opTmize', 'optmize'),
    ('Coulter OpTmize T890', 't890'),
    ('Coulter STKS', 'stks'),
    ('Coulter STKS Auto Envio', 'stksuni'),
    ('Coulter T660', 't660'),
    ('Coulter T890 Optimize', 't890optimize'),
    ('Counter 19 CP', 'counter19cp'),
    ('Counter 31 AL', 'counter31al'),
    ('CR700', 'cr700'),
    ('CS 240', 'cs240'),
    ('Daylitech DT 200', 'daylitechdt200'),
    ('Dhx560', 'dxh560'),
    ('Diana', 'diana'),
    ('DiaSorin ETI-Max 3000', 'etimax3000'),
    ('DiaSorin Liaison XL', 'liaisonxl'),
    ('DiaSorin SismexXS1000i', 'liaison'),
    ('Dimension RxL', 'dimensionrxl'),
    ('Dimension XPan Plus', 'dimensionxpanplus'),
    ('Dirui H-300', 'h300'),
    ('DPC Immulite', 'immulite'),
    ('DPC Immulite 1000', 'immulite1k'),
    ('DPC Immulite 2000', 'immulite2k'),
    ('DSX', 'dsx'),
    ('DT 200', 'dt200'),
    ('EB 3600', 'eb3600'),
    ('EB5600', 'eb5600'),
    ('Eclectica', 'eclectica'),
    ('Elecsys 1010', 'elecsys1010'),
    ('Elecsys 2010', 'elecsys2010'),
    ('Elisys Quattro (best2000)', 'best2000'),
    ('Elisys Quattro (elisysquattro)', 'elisysquattro'),
    ('Envoy 500', 'envoy500'),
    ('Envoy 500+', 'envoy500mais'),
    ('Equipamento Manual', 'manual'),
    ('Erba XL 200', 'erbaxl200'),
    ('Erba XL 640', 'erbaxl640'),
    ('Euro Line Scan', 'eurolinescan'),
    ('Express Plus', 'expressplus'),
    ('Gem Premier 3500', 'gempremier3500'),
    ('Gem Premier 3500 Serial', 'gempremier3500serial'),
    ('Genarrayt', 'genarrayt'),
    ('Genarrayt2', 'genarrayt2'),
    ('GTS 1600 (gts1600)', 'gts1600'),
    ('GTS 1600 (keyukuf20)', 'keyukuf20'),
    ('GTS 2800', 'gts2800'),
    ('H560', 'h560'),
    ('Heco Plus', 'hecoplus'),
    ('Hemacounter SL', 'hemacounter'),
    ('Hitachi 911 (hitachi911)', 'hitachi911'),
    ('Hitachi 911 (hitachi917s)', 'hitachi917s'),
    ('Horiba Pentra 120', 'pentra120'),
    ('Horiba Pentra 60', 'pentra60'),
    ('Horiba Pentra 60 Plus', 'pentra60plus'),
    ('Horiba Pentra 80 Plus', 'pentra80'),
    ('Horiba Pentra 80 Plus Bidirecional', 'pentra80bi'),
    ('HumalytePlus3', 'humalyteplus3'),
    ('HumalytePlus5', 'humalyteplus5'),
    ('Humastar 180', 'humastar180'),
    ('Humastar 200', 'humastar200'),
    ('Humastar 300', 'humastar300'),
    ('Humastar 600', 'humastar600'),
    ('Humastar 80', 'humastar80'),
    ('ICAP 6000', 'icap6000'),
    ('Icounter5D', 'icounter5d'),
    ('Immage 800', 'immage800'),
    ('KC4', 'kc4'),
    ('KX-21N', 'kx21n'),
    ('Lab Max 100', 'labmax100'),
    ('Labex Denscan', 'denscan'),
    ('LabMax 240 - Prestige 24i', 'labmax240'),
    ('Labmax 240 premium', 'labmax240premium'),
    ('LabMax 400', 'labmax400'),
    ('Labmax 450I', 'labmax450i'),
    ('LabMax 560', 'labmax560'),
    ('Labmax Plenno', 'plenno'),
    ('Labotech', 'labotech'),
    ('Landwind LWC 200i Plus', 'landwindlwc200iplus'),
    ('Leitora Petrifilm', 'leitorapetrifilm'),
    ('Maglumi 2000', 'maglumi2000'),
    ('Maglumi 2000Plus', 'maglumi2000plus'),
    ('Maglumi 4000', 'maglumi4000'),
    ('Maglumi X3', 'maglumix3'),
    ('MaxBio Touch', 'maxion'),
    ('Maxcell 500D Auto', 'maxcell500dauto'),
    ('Maxcell 500D Vet', 'maxcell500dvet'),
    ('Mek - 6500J (mek6500j)', 'mek6500j'),
    ('Mek - 6500J (mek6500jexa)', 'mek6500jexa'),
    ('Mek - 7300K', 'mek7300k'),
    ('Mek - 9200', 'mek9200'),
    ('Metrolab 2300 Plus', 'metrolab2300plus'),
    ('MH-Lab PKL125 (mhlabpkl125)', 'mhlabpkl125'),
    ('MH-Lab PKL125 (mhlabpkl125v2)', 'mhlabpkl125v2'),
    ('Micros ES60', 'microses60'),
    ('MicroScan', 'microscan'),
    ('Miura (miura)', 'miura'),
    ('Miura (miura200)', 'miura200'),
    ('Miura (miurahostquery)', 'miurahostquery'),
    ('Mykov 240', 'mykov240'),
    ('Mykov 360', 'mykov360'),
    ('Mykov Plus', 'mykovplus'),
    ('Mykov_550', 'mykov550'),
    ('Mythic 22 (mythic18)', 'mythic18'),
    ('Mythic 22 (mythic22)', 'mythic22'),
    ('Mythic 22al', 'mythic22al'),
    ('Olympus AU400', 'au400'),
    ('Olympus AU480', 'au480'),
    ('Olympus AU680', 'au680'),
    ('opeRA Bayer', 'opera'),
    ('Pentra C 200', 'pentrac200'),
    ('Pentra XLR', 'pentraxlr'),
    ('Personal Lab Adaltis', 'adaltis'),
    ('Planilha de Resultado', 'planilharesultado'),
    ('Premier HB9210', 'premierHB9210'),
    ('Prime 300', 'prime300'),
    ('Quimisat', 'quimisat'),
    ('RapidLib 248', 'rapidlab248'),
    ('RapidLib 348', 'rapidlab348'),
    ('Response 920', 'response920'),
    ('Response 920 Socket', 'response920Socket'),
    ('Roche Cobas-Mira Plus', 'cobasmp'),
    ('Roche Integra (400/700/800)', 'integra'),
    ('SDH-20', 'sdh20'),
    ('SDS7500', 'sds7500'),
    ('Sebia Electrophoresis', 'sebia'),
    ('Shimadzu AA-7000', 'aa7000'),
    ('Shimadzu SPD-20A', 'spd20a'),
    ('Siemens Clinitek Status', 'clinitek'),
    ('Smart 200', 'smart200'),
    ('Smart 200+', 'smart200plus'),
    ('Smart Prime', 'smartprime'),
    ('Start Max', 'startmax'),
    ('SX 140', 'sx140'),
    ('SX 260', 'sx260'),
    ('Sysmex CA-500', 'sysmexca500'),
    ('Sysmex CA-600', 'sysmexca600'),
    ('Sysmex UF-1000i', 'sysmex_uf1000i'),
    ('Sysmex UF1000i', 'sysmexuf1000i'),
    ('Sysmex UN 3000', 'sysmexun3000'),
    ('Sysmex Uwan', 'sysmexUwan'),
    ('Sysmex XE2100', 'sysmexxe2100'),
    ('Sysmex XN 350', 'sysmexxn350'),
    ('Sysmex XN1000', 'sysmexxn1000'),
    ('Sysmex XN550', 'sysmexxn550'),
    ('Sysmex XS1000i (sismexxs1000i)', 'sismexxs1000i'),
    ('Sysmex XS1000i (sysmexxs1000i)', 'sysmexxs1000i'),
    ('Sysmex XS1000i Bidirecional (sysmexxs1000ibi)', 'sysmexxs1000ibi'),
    ('Sysmex XS1000i Bidirecional (sysmexxs800ibi)', 'sysmexxs800ibi'),
    ('Sysmex XS1000i Sockect Bidirecional', 'sysmexxs1000iSocket'),
    ('Sysmex XT2000i (sysmexxp300)', 'sysmexxp300'),
    ('Sysmex XT2000i (sysmexxt2000i)', 'sysmexxt2000i'),
    ('Sysmex XT2000i (sysmexxt2000ibi)', 'sysmexxt2000ibi'),
    ('Sysmex XT2000i (sysmexxt2000isocket)', 'sysmexxt2000isocket'),
    ('Targa BT 3000', 'targa3000'),
    ('Targa BT 3000 Plus', 'targa3000plus'),
    ('Test 1', 'test1'),
    ('Thermo CT 300', 'thermoct300'),
    ('Thermo Scientific MSQ PLUS/ITQ 700', 'thermoscientific'),
    ('Tosoh A1c 2.2 Plus', 'a1c'),
    ('Tosoh HLC-273', 'tosohhlc723'),
    ('Tosoh HLC-723RP', 'tosohhlc723RP'),
    ('U500', 'u500'),
    ('Uri Check (colorcheck)', 'colorcheck'),
    ('Uri Check (uricheck)', 'uricheck'),
    ('Uriscan Pro II (uriscanpro)', 'uriscanpro'),
    ('Uriscan Pro II (uriscanpro2)', 'uriscanpro2'),
    ('Uriscan Super', 'uriscansuper'),
    ('Urisys 1800', 'urisys1800'),
    ('Urisys 2400', 'urisys2400'),
    ('Urit 8030 (urit8021A)', 'urit8021A'),
    ('Urit 8030 (urit8030)', 'urit8030'),
    ('Urit 8060', 'urit8060'),
    ('Urit 8210', 'urit8210'),
    ('Urit BH-5390', 'uritbh5390'),
    ('Urit BH-70P', 'uritbh70p'),
    ('Urivision', 'urivision'),
    ('Urivision720', 'urivision720'),
    ('Urixxon', 'uryxxon'),
    ('Urixxon Relax', 'uryxxonrelax'),
    ('UroCheck 200 (uriview)', 'uriview'),
    ('UroCheck 200 (urocheck200)', 'urocheck200'),
    ('Uroquick', 'uroquick'),
    ('Uryxxon500', 'uryxxon500'),
    ('Variant II/ Variant II Turbo', 'variant2'),
    ('Vida S1600', 'vidas1600'),
    ('Vida S2800', 'vidas2800'),
    ('VIDACOUNT380', 'vidacount380'),
    ('VIDACOUNT510', 'vidacount510'),
    ('VIDACOUNT860AL', 'vidacount860al'),
    ('Vidas', 'vidas'),
    ('VIDAS1200', 'vidas1200'),
    ('VIDAS3800', 'vidas3800'),
    ('Vitalab Selectra E', 'selectrae'),
    ('Vitalab Selectra EL 200', 'selectrael200'),
    ('Vitalab Selectra EL 200 Serial', 'selectrael200serial'),
    ('Vitalab Selectra Flexor (selectraflexor)', 'selectraflexor'),
    ('Vitalab Selectra Flexor (selectraprom)', 'selectraprom'),
    ('Vitalab Selectra II (selectra2)', 'selectra2'),
    ('Vitalab Selectra II (selectra2uni)', 'selectra2uni'),
    ('Vitalab Selectra XL', 'selectraxl'),
    ('Vitek 2', 'vitek2'),
    ('Vitros 250', 'vitros250'),
    ('Vitros 350', 'vitros350'),
    ('Vitros 3600', 'vitros3600'),
    ('Vitros 4600', 'vitros4600'),
    ('Vitros 5600', 'vitros5600'),
    ('Vitros Eci', 'vitroseci'),
    ('Wiener Lab - CT300i', 'ct300i'),
    ('Xevo TQ Absolute', 'xevotqabsolute'),
    ('XI-921', 'xi921'),
    ('XL 640', 'xl640'),
    ('Yumizen H500 (yumizenh500)', 'yumizenh500'),
    ('Yumizen H500 (yumizenh550)', 'yumizenh550'),
    ('Yumizen H500 Serial', 'yumizenh500serial'),
    ('Zybio EXC 200', 'zybioexc200'),
    ('Zybio Exz 6000', 'zybioexz6000'),
    ('Zybio5', 'zybio5'),
    ('ZybioZ3', 'zybioz3');

-- A identidade de genero que o cadastro de pacientes seleciona por padrao (codigo 1)
insert into identidadegenero (ige_codigo, ige_descricao) values (1, U&'N\00E3o informado');
