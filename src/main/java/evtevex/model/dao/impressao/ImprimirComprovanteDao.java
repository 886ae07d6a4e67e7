/*
 * Builds the text of one PostgreSQL SELECT that reads a single request, with its patient, doctor,
 * insurer, collection and destination points, branch, responsible entity and health unit, joined
 * to its exam rows, their materials, methods, deadlines and default sectors. The query is only
 * returned as a string and never run here; the caller executes it and reads the columns by their
 * aliases. Flags from the caller switch in a food-product block of columns and joins, hide exam
 * rows with a given situation, and pick the ORDER BY clause through getOrderBy. The class keeps no
 * state, so calls do not affect one another.
 */
package evtevex.model.dao.impressao;

/**
 * Holds no fields, so a single instance can serve any number of calls and each call starts from an
 * empty buffer.
 */
public class ImprimirComprovanteDao {

	/**
	 * Returns the complete statement, select list, joins, where clause and order by, in that
	 * order; each boolean flag changes the text at up to two places, and the select list and the
	 * join list must stay in step (any alias used in a column must be joined further down).
	 */
	public String imprimir(String filial, String requisicao, boolean isAlimentos, String parametrosOrdemComprovante, boolean parametrosOrdenarSetor, int parametrosCasasPrecoExame, int parametrosArredondamentoPrecoExame, boolean parametrosPrecoMetodologia, boolean isOcultarApenasFaturamento) {
		// Each fragment from here to the suplemento column ends with a comma and space, so a new
		// column added in between must keep that trailing separator or the SQL will not parse.
		StringBuilder buf = new StringBuilder("");
		// Alias a is the request row, which drives the whole query; every other table is left
		// joined, so columns of a missing related row come back as null rather than dropping the
		// request.
		buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
		// COALESCE turns a null incapacity flag into false, so the reader always gets a boolean
		// for both the request copy and the patient copy on the next line.
		buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, COALESCE(a.req_incapacitado, FALSE) as incapacitadoPacienteRequisicao,");
		buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(j.pac_incapacitado, false) as incapacitadoPaciente,");
		buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
		buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
		buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
		buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
		buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
		buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
		// Empty string literals here and on the next lines give the result set fixed columns that
		// this query does not fill, so a reader that expects those aliases still finds them.
		buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");		
		buf.append("a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, a.req_cartaosus as cartaoSUSRequisicao, ");
		// existeExamesSemMaterial is a constant false column, not read from any table.
		buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, false as existeExamesSemMaterial, ");
		buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
		// The same usuario table is joined twice: h for the user recorded on the request and ab
		// for the user recorded as opener, each matched case-insensitively further down.
		buf.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
		// The five cidades aliases k to o and the five bairro aliases p to t below resolve city
		// and district for the insurer, doctor, destination, collection point and patient
		// respectively, each through that entity's own foreign keys.
		buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
		buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
		buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
		buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
		buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");		
		buf.append("a.req_perguntas as perguntasRequisicao, ");
		buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
		buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
		buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
		buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
		buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
		buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
		buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");		
		buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
		buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
		buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
		buf.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");		
		// to_ascii yields an unaccented copy of the doctor's name next to the original; the
		// patient name and exam description get the same treatment below.
		buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, to_ascii(d.med_nome) as nomeMedicoSemAcentos, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
		buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
		// conrepasse is a second join on convenios using the request's repasse insurer code, so
		// these columns can differ from the main insurer c.
		buf.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
		buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, to_ascii(j.pac_nome) as nomePacienteSemAcentos, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
		buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");		
		// valorCH comes from the exam row b, not the patient, even though it sits among patient
		// columns.
		buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente,  j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
		buf.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, j.pac_whatsapp as whatsAppPaciente, ");
		// ambExame and chExame both read exr_vlrchexame, so the two aliases always carry the same
		// value.
		buf.append("b.exa_codigo as codigoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame, b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");		
		buf.append("w.exa_descricao as descricaoExame, to_ascii(w.exa_descricao) as descricaoExameSemAcento,");
		buf.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
		buf.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
		buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
		buf.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
		buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
		buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
		// When the exam has an interval fasting value it is used, otherwise the plain fasting
		// time; either is formatted as HH24:MI:SS, so an interval of 8 hours comes out as
		// 08:00:00.
		buf.append("b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
		buf.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
		// The sector columns come from exmsetor, which is joined only on the exam's default
		// sector, so they stay null for an exam with no default sector.
		buf.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
		buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
		buf.append("tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
		buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, "); 
		buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, "); 
		buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, "); 
		buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, "); 
		buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
		buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, "); 
		buf.append("a.req_marcaproduto as marcaProdutoRequisicao, "); 
		buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, "); 
		buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
		buf.append("a.req_lacreproduto as lacreProdutoRequisicao, "); 
		buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
		buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
		buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
		buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
		buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
		buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
		buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
		buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
		buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
		buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
		buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
		buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
		buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
		buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
		buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
		buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
		buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
		buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
		buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
		buf.append("a.req_areaproduto as areaProdutoRequisicao, j.pac_mae as nomeMae, ");
		// Both branches emit the same seven aliases, so the result set has the same column names
		// whatever the flag; only the food branch reads real values, through joins that are
		// appended only when the same flag is set.
		if(isAlimentos) {
			buf.append(" eaec.exa_codigo as codigoGrupoPrincipal, examesDescricao.exa_descricao AS descricaoGrupoPrincipal, ");
			buf.append(" pal.pal_codigo as codigoProdutoAlimento, ");
			buf.append(" pal.pal_descricao as descricaoProdutoAlimento, ");
			buf.append(" cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
			buf.append(" cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
			// The three int and boolean parameters are spliced into the call as literal text; with
			// 2 decimal places, rounding mode 1 and methodology pricing on, the tail reads
			// c.con_valorch, 2, 1, true, b.met_codigo) as valorExameProposta. The billed test
			// passes true when either the exam's billing date or billing user is set.
			buf.append(" calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, c.con_precosdiferenciados, c.con_reajuste, c.con_cobrmaterial, c.con_percpgtomaterial, c.con_percpgto, c.con_tpcalcfatu, c.con_tpcalcch, c.con_perguntarpercbalcao, c.con_acrescimo, c.con_bonus, c.tpe_codigo, c.con_acrescimoporte, c.con_acrescimouco, c.con_descontoporte, c.con_descontouco, c.con_valorch, ").append(parametrosCasasPrecoExame).append(", ").append(parametrosArredondamentoPrecoExame).append(", ").append(parametrosPrecoMetodologia ? "true" : "false").append(", b.met_codigo").append(") as valorExameProposta, ");
		}
		else {
			// Outside the food flow the group, product and category columns are empty strings and
			// the proposal value is the number 0.
			buf.append("'' as codigoProdutoAlimento, ");
			buf.append("'' as descricaoProdutoAlimento, ");
			buf.append("'' as codigoCategoriaProdutoAlimento, ");
			buf.append("'' as descricaoCategoriaProdutoAlimento, ");
			buf.append("'' as codigoGrupoPrincipal, ");
			buf.append("'' as descricaoGrupoPrincipal, ");
			buf.append("0 as valorExameProposta, ");
		}
		// Contact columns end in an underscore so they do not clash with the entity columns below,
		// which use the same names without it.
		buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
		buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
		buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
		buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
		buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
		buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
		buf.append("ent.ent_email as emailResponsavelRequisicao, ");
		buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
		buf.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
		buf.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
		buf.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
		buf.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
		buf.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
		buf.append("ent.ent_cep as cepResponsavelRequisicao, ");
		buf.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
		buf.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
		buf.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
		buf.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
		// entempresapaciente is a second entidade join keyed by the patient's company code,
		// separate from ent, which follows the request's entity code.
		buf.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
		buf.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
		buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
		buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
		buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
		buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
		buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
		// Billing district and city come from the patient's own billing codes, joined as
		// baicobranca and cidcobranca further down.
		buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
		buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
		buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
		buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
		buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
		buf.append("j.pac_razaosocial as razaoSocialPaciente, ");
		buf.append("j.pac_cnpj as cnpjPaciente, ");
		buf.append("j.pac_ie as inscricaoEstadualPaciente, ");
		buf.append("j.pac_proprietario as proprietarioPaciente, ");
		buf.append("j.pac_sif as sifPaciente, ");
		buf.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
		buf.append("j.pac_tipologradouroendereco as tipoLogradouroCobrancaPaciente, ");
		buf.append("j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
		buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
		buf.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
		buf.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
		buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
		buf.append("j.pac_pelagem as pelagemPaciente, ");
		buf.append("j.pac_cartaosus as cartaoSUSPaciente, ");
		buf.append("j.pac_fumante as fumantePaciente, ");
		buf.append("j.pac_diabetico as diabeticoPaciente, ");
		buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
		// Species is joined by the patient's species code, and breed is joined only within that
		// species, so a breed code alone is not enough to fill the breed columns.
		buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
		buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
		// Health unit city and district are joined through the unit row us, so they are null when
		// the request has no unit.
		buf.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
		buf.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
		buf.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
		buf.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
		buf.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
		buf.append("a.req_totaltaxa as totalTaxaRequisicao, ");
		// quantidadeExameSemMaterial is a constant empty string, not a count.
		buf.append("'' as quantidadeExameSemMaterial, ");
		buf.append(" a.req_procedencia as procedenciaRequisicao, ");
		// A supplement number of 0 yields an empty string; any other number is prefixed with s, so
		// 3 becomes s3. This is the last column written with a trailing comma style; the next ones
		// start with a leading comma instead.
		buf.append("CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao ");
		// PostgreSQL age returns the interval between the request date and the birth date, for
		// example 35 years 2 mons 10 days.
		buf.append(", age(a.req_data,j.pac_datanasc) as idadeRequisicaoPaciente ");
		buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao ");
		buf.append(",'' as chaveAcessoRequisicao ");
		// The last select column has no trailing comma because the from clause follows directly.
		buf.append(", cwe.cwe_baseweb, j.pac_passaporte as passaportePaciente ");
		buf.append("from requisicao a ");
		// Exam rows are matched on branch and request code; each request row is repeated once per
		// joined exam row and any further matches from the joins below.
		buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
		// The filter goes into the ON clause of the exam join, so exam rows with situation A are
		// not joined at all instead of filtering the request out.
		if(isOcultarApenasFaturamento) {
			buf.append(" and b.exr_situacao <> 'A' ");
		}
		buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
		buf.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
		// A doctor matches on council, state and CRM, with the CRM compared after upper so case
		// differences in stored codes still match.
		buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
		buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
		buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
		buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
		// The user joins carry no branch condition, unlike most joins here, so users are looked up
		// across all branches.
		buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
		buf.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
		buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
		// Insurer city and district are joined through c, so they are null whenever the insurer
		// join found nothing.
		buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
		buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
		buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
		buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
		buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
		buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
		buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
		buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
		buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
		buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
		// u links an exam to its collection material by exam code, compared case-insensitively,
		// and material code; the material v, the deadline prazo and the ordering columns
		// emc_pagina and emc_ordem all depend on this row.
		buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
		buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
		buf.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
		// The deadline is taken from the exam-material link, not from the exam row itself.
		buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
		buf.append("left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
		// The branch row and its city and district feed the branch header columns; they depend
		// only on the request's branch code.
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
		buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
		buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
		// Only the sector flagged as default is joined, which keeps one sector per exam for the
		// sector columns and the optional sector sort.
		buf.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
		buf.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
		buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
		// The price table is found through the insurer's tpe_codigo, so it follows whichever
		// insurer c was joined.
		buf.append("left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");		
		buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
		// A contact is matched on branch, patient and contact code together, so a contact code
		// from another patient does not match.
		buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
		buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
		// Rows for ent and entempresapaciente come from the same entidade table but through
		// different keys, the request's and the patient's company code.
		buf.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
		buf.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
		buf.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
		buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
		buf.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
		buf.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
		buf.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
		buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
		// Breed depends on the especie join, so a patient with no matching species gets no breed
		// either.
		buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
		buf.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
		buf.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
		buf.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
		// These joins exist only when the food flag is set, matching the columns chosen above and
		// the EAEC sort key in getOrderBy; turning one on without the other breaks the statement.
		if(isAlimentos) {
			buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
			// A product is joined only when it belongs to the joined category, so a product under
			// another category leaves the product columns null.
			buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
			// The group link is matched on the child exam, its parent exam, material, insurer and
			// type R, and its exa_codigo supplies the group code and the description join on the
			// next lines.
			buf.append("left join exameagrupaexameconvenio eaec on a.fil_codigo = eaec.fil_codigo and b.exa_codigo = eaec.exa_kodigo and b.exa_codigopai = eaec.exa_codigo and b.mco_codigo = eaec.mco_kodigo and a.con_codigo = eaec.con_codigo and eaec.aec_tipo = 'R' ");
			buf.append("left join agrupaexameconvenio aec on a.fil_codigo = aec.fil_codigo and aec.exa_codigo = eaec.exa_codigo and aec.aec_tipo = eaec.aec_tipo and (aec.con_codigo = eaec.con_codigo OR aec.aec_ignorarconvenio is true) ");
			buf.append("left join exames examesDescricao  on a.fil_codigo = examesDescricao.fil_codigo and eaec.exa_codigo = examesDescricao.exa_codigo ");
		}
		// Web configuration is joined on the branch being the configured default branch, which
		// supplies cwe_baseweb.
		buf.append("left join configuracaoweb cwe on a.fil_codigo = cwe.cwe_filialpadrao ");
		// The branch and request values are appended as given, with no quoting, so with filial 1
		// and requisicao 2500 the text reads where a.fil_codigo = 1 and a.req_codigo = 2500.
		buf.append("where a.fil_codigo = ");
		buf.append(filial);
		buf.append(" and a.req_codigo = ");
		buf.append(requisicao);
		// Deleted requests are kept only when they came from scheduling; the exam deletion test is
		// in the where clause, so only rows with a joined exam that is not marked deleted come
		// back.
		buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");				
		
		// getOrderBy always returns at least one sort key, so the order by clause never ends
		// empty.
		buf.append(" order by  ");
		buf.append(getOrderBy(isAlimentos, parametrosOrdemComprovante, parametrosOrdenarSetor));
		return buf.toString();
	}
	
	/**
	 * Picks sort keys from the ordering parameter: A sorts by the stored exam order whatever the
	 * other flags say; otherwise the food flow uses a fixed list, and the other flow sorts by
	 * request with optional sector first and exam or page keys added for C or P.
	 */
	private String getOrderBy(boolean isAlimentos, String parametrosOrdemComprovante, boolean parametrosOrdenarSetor) {
		StringBuilder buf = new StringBuilder();
		// A is tested before the food flag, so food requests with ordering A also sort only by
		// b.exr_ordem.
		if(isTipoOrdemComprovante("A", parametrosOrdemComprovante)) {
			buf.append(" b.exr_ordem ");
		}
		else {
			// The food key list names EAEC, which only exists when the food joins were added, so
			// this branch must stay tied to the same flag as those joins.
			if(isAlimentos) {
				buf.append("A.REQ_CODIGO ,EAEC.EXA_CODIGO, B.EXA_CODIGO, B.MCO_CODIGO, U.EMC_PAGINA, U.EMC_ORDEM ");
			}
			else {
				// With sector sorting on, the default sector comes first; for ordering C the
				// result is exmsetor.set_codigo, a.req_codigo, b.exa_codigo.
				if(parametrosOrdenarSetor) {
					buf.append(" exmsetor.set_codigo, ");
				}
				// Request code is always present in this branch, so any ordering value other than
				// C or P still yields a valid key, for example only a.req_codigo when sector
				// sorting is off.
				buf.append(" a.req_codigo ");
				if(isTipoOrdemComprovante("C", parametrosOrdemComprovante)) {
					buf.append(", b.exa_codigo");
				}
				else if(isTipoOrdemComprovante("P", parametrosOrdemComprovante)) {
					buf.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * Match is exact and case-sensitive through String.equals, so a lowercase a does not select
	 * the A ordering, and a null ordering parameter throws NullPointerException before any
	 * comparison.
	 */
	private boolean isTipoOrdemComprovante(String tipo, String parametrosOrdemComprovante) {
		return parametrosOrdemComprovante.equals(tipo);
	}

}
