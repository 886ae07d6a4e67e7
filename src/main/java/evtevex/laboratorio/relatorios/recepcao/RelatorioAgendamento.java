/*
 * Builds a report screen listing scheduled appointments, one line per exam attached to each
 * appointment, either across statuses or only those with status T in the collection variant. The
 * constructor registers the filter widgets and the permission modules for the chosen variant. When
 * print is pressed, imprimirPressionado turns the filter selections into one SQL query, converts
 * each row into an array ordered like campos, and stores the arrays in a ModeloGridTable. It then
 * loads the layout XML from relatoriosistema by the access module code and hands layout, model and
 * a map of filter descriptions to Gerador for preview in panelCentro. The print button is
 * re-enabled on each path that ends without a preview, and by the preview's close action
 * otherwise.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Behaviour depends on tipoRelatorio, which is fixed in the constructor: it picks the title,
 * whether the situation combo exists, the status condition in the query and the module codes used
 * both for permissions and for loading the layout.
 */
public class RelatorioAgendamento extends FrmRelPadrao {
	//Campos utilizados no filtro
	private final String FILTRO_FILIAL 				= "filtroFilial";
	/**
	 * Each key names one filter widget registered in the constructor and read back in
	 * imprimirPressionado; most are also reused as variable names in the map handed to Gerador, so
	 * a layout showing a filter value refers to it by the same string.
	 */
	private final String FILTRO_CIDADE				= "filtroCidade";
	private final String FILTRO_BAIRRO 				= "filtroBairro";
	private final String FILTRO_PACIENTE		 	= "filtroPaciente";
	private final String FILTRO_CONVENIO 			= "filtroConvenio";
	private final String FILTRO_MEDICO 				= "filtroMedico";
	private final String FILTRO_SALA				= "filtroSala";
	private final String FILTRO_DATA_HORA_AGENDA	= "filtroDataHoraAgenda";
	private final String FILTRO_DATA_INICIAL 		= "filtroDataInicial";
	private final String FILTRO_DATA_FINAL 			= "filtroDataFinal";
	private final String FILTRO_HORA_INICIAL		= "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL 			= "filtroHoraFinal";	
	private final String FILTRO_INTERVALO_HORA		= "filtroIntervaloHora";
	private final String FILTRO_SITUACAO			= "filtroSituacao";

	/**
	 * getModuloAcesso and getModuloConfigurar give TIPO_AGENDAMENTO_COLETA its own codes and send
	 * every other value to the TIPO_AGENDAMENTO codes.
	 */
	public static final int TIPO_AGENDAMENTO		= 1;	
	public static final int TIPO_AGENDAMENTO_COLETA = 2;
	//Situações do agendamento
	private final String[] situacao = {"Todas", 
									   Tipos.tipoSituacaoAgendamento("A"),
									   Tipos.tipoSituacaoAgendamento("C"),
									   Tipos.tipoSituacaoAgendamento("T"),
									   Tipos.tipoSituacaoAgendamento("F"),
									   Tipos.tipoSituacaoAgendamento("R")}; 

	//Ordem utilizada no filtro
	@SuppressWarnings("unused")
	private final String[]	ordem = {"Requisição","Paciente","Convênio","Médico","Data/Hora"};

	//Campos utilizados para busca dos dados
	private final String[]	campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,	new String[]  {"numeroEnderecoConvenio", "numeroEnderecoMedico", "tipoLogradouroCobrancaPaciente", "tipoLogradouroMedico", "tipoLogradouroConvenio", "tipoLogradouroPaciente", "codigoPaciente", "nomePaciente", "nomeSocialPaciente", "sexoPaciente", "dataNascimentoPaciente", "vipPaciente", "grupoSanguineoPaciente", "fatorRhPaciente", "fatorDuPaciente", "corPaciente", "observacaoPaciente", "dadoClinicoPaciente", "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente", "titularConvenioPaciente", "profissaoPaciente", "fumantePaciente", "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "numeroFilhosPaciente", "dataHoraPaciente", "dumPaciente", "faxPaciente", "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente", "enderecoPaciente", "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente", "emailPaciente", "anoMesIdadePaciente", "idadePaciente", "foneContatoPaciente", "idadePaciente", "maePaciente", "paiPaciente", "malaDiretaPaciente", "senhaWebPaciente", "codigoCidade", "descricaoCidade", "estadoCidade", "codigoBairro", "descricaoBairro", "pontoReferenciaPaciente", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio", "multaConvenio", "moraConvenio", "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio", "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", "titularDependenteConvenio", "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio", "complementoConvenio", "cepCobrancaConvenio", "complementoCobrancaConvenio", "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio", "percentualAcrescimoConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio", "senhaWebConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio", "obrigaGuiaConvenio", "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio", "conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "abreviaturaMedico", "tipoMedico", "comissaoMedico", "cepMedico", "complementoMedico", "enderecoMedico", "celularMedico", "faxMedico", "foneMedico", "emailMedico", "siteMedico","senhaWebMedico",
			                                                      "razaoSocialEmpresa", "cnpjEmpresa", "ieEmpresa", "proprietarioAnimal", "sifEmpresa", "enderecoCobrancaPaciente", "complementoCobranca", "cepCobranca", "foneCobranca", "responsavelCobranca",
			                                                      "codigoEspecieAnimal", "descricaoEspecieAnimal", "codigoRacaAnimal", "descricaoRacaAnimal", "pelagemAnimal",
										                          "codigoAgendamentoFilial", "codigoAgendamento", "dataHoraAgendamento", "dataHoraCadastroAgendamento", "usuarioCancelamentoAgendamento", "situacaoAgendamento", 
				                                                  "codigoSalaAtendimento", "dataHoraCancelamentoAgendamento", "observacaoAgendamento", "codigoRequisicaoAgendamento", "dataAgendamento", "horaAgendamento", "descricaoSalaAtendimento", 
                                                                  "codigoMaterial", "abreviaturaMaterial", "descricaoMaterial", "codigoExame", "descricaoExame", "valorTotalExameRequisicao", "generoPaciente"});
	/**
	 * Default only; the constructor overwrites it with its argument before anything reads it.
	 */
	private int tipoRelatorio	= TIPO_AGENDAMENTO;
	
	//Usado para marcar qual relatório esta sendo executado
	//e so liberar o módulo de configuração e acesso a 
	//rotina que esta sendo executada
	public RelatorioAgendamento(int tipoRelatorio) {
		this.setName("RelatorioAgendamento");
		
		// Stored first because the title, the situation combo and the module codes below all
		// branch on it; a value other than the two constants gets no title bar and no combo, and
		// falls back to the agendamento module codes.
		this.tipoRelatorio = tipoRelatorio;
		
		//Titulo do relatorio
		if (this.tipoRelatorio == TIPO_AGENDAMENTO)
			montaBarraDescricao("Relatório de agendamento", "Listagem dos agendamentos", "relatorios/rel_agendamento.jpg");
		else if (this.tipoRelatorio == TIPO_AGENDAMENTO_COLETA)
			montaBarraDescricao("Relatório de agendamento em coleta", "Listagem dos agendamentos em coleta", "relatorios/rel_agendamento_coleta.jpg");
		//Ação dos botões do relatorio (imprimir, sair, etc)
		this.adicionaRelatorioListener(this);
		//Opções de filtro do relatorio
		int larguras[] = {70, 0};
		
		//Filial referente ao agendamento
		this.adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, larguras);
		
		//Paciente referente ao agendamento 
		this.adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 
				                        2, new String[] {"pac_codigo","pac_nome", "pac_nomesocial"}, 
				                        new String[] {"Código","Nome", "Nome Social"}, new int[] {70,0,0}, false, new int[] {70,0});

		//Convênio referente ao agendamento
		this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 
								1, new String[] {"con_codigo", "con_fantasia"}, 
								new String[] {"Código", "Fantasia"}, larguras);
		
		//Médico referente ao agendamento
		this.adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 
                                        4, new String[] {"med_conselho", "med_crm", "med_uf", "med_nome"}, 
                                        new String[] {"Cons.", "Código", "UF", "Nome"}, new int[] {70, 70, 40, 0}, false, 
                                        new int[] {0, 1, 2});
		
		//Cidade do paciente
		this.adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = "+Variaveis.filialPadrao, 1, 
				                new String[] {"cid_codigo", "cid_nome"}, 
				                new String[] {"Código", "Nome"}, larguras);
		
		//Bairro do paciente
		this.adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = "+Variaveis.filialPadrao, 1, 
                                new String[] {"bai_codigo", "bai_descricao"}, 
                                new String[] {"Código", "Descrição"}, larguras);
		
		//Sala de coleta
		this.adicionaItemFiltro(FILTRO_SALA, "Sala", "salaatendimento", "fil_codigo = "+Variaveis.filialPadrao, 1, 
                new String[] {"sal_codigo", "sal_descricao"}, 
                new String[] {"Código", "Descrição"}, larguras);
		
		//Data
		this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		// Dates and hours are separate widgets; imprimirPressionado either merges them into full
		// timestamps or compares date and time of day independently, depending on the interval
		// check.
		this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
		
		//Hora
		this.adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora Inicial:");
		this.adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora Final:");
		
		//Situação do agendamento
		if(tipoRelatorio == TIPO_AGENDAMENTO)
			this.adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacao, 0);
		
		//Intervalo de hora
		this.adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
		
		//Usado pelo sistema de permissoes do sistema
		this.setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
		// The access module code also keys the relatoriosistema row holding the layout XML, so
		// each variant needs its own layout stored under its code.
		this.setModuloAcesso(getModuloAcesso(tipoRelatorio));
		
		//Campos que serão configurados no layuot do relatorio
		this.setCamposConfigurador(campos);
	}
	
	/**
	 * Runs the whole print flow on the calling thread: validate filters, build and run the SQL,
	 * fill the model, load the layout and start the preview. Once validation passes, the cursor is
	 * restored at the end whether the flow shows a preview, finds no data or throws.
	 */
	@Override
	public void imprimirPressionado() {
		// With the interval check on, date and hour are merged into one start and one end
		// timestamp, so all four fields are required here; with it off each bound is optional and
		// checked on its own further down.
		boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);

		//Verifica se os filtros estão preenchidos corretamente
		if(intervaloHora)
			if( Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) ||
				Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))  ||
				Funcoes.textoVazio(getFiltroData(FILTRO_HORA_INICIAL)) ||
				Funcoes.textoVazio(getFiltroData(FILTRO_HORA_FINAL)) ) {
				Funcoes.mensagem(this, "Os filtros de DATAS/HORAS devem ser preenchido.", Funcoes.MENSAGEM_AVISO);
				// Returning here runs no query, so the button is re-enabled to let the user
				// correct the filters and try again.
				this.habilitaBotaoImprimir(true);
				return;
			}
		
		// Set only after validation, so the early return above never leaves a wait cursor behind.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			// The same statement runs the data query and later the layout lookup, and is closed
			// after both.
			Statement st = Conexao.getStatement();	Conexao.getStatement();
			
			// Rows come from agendamento joined through agendamentoexamerequisicao, so an
			// appointment with several exams yields one row per exam. The inner joins to
			// salaatendimento and requisicao drop appointments lacking a room or requisition; the
			// other joins are LEFT, so missing patient, doctor, insurer or exam data arrives as
			// nulls. horaAgendamento rebuilds the time from hour and minute only, so 14:07:45
			// becomes 14:07:00. Most joins also match fil_codigo, keeping lookups inside the
			// appointment's branch.
			StringBuilder buf = new StringBuilder("SELECT a.fil_codigo AS codigoAgendamentoFilial, ")
						   .append("a.agd_codigo               AS codigoAgendamento, ")
						   .append("a.agd_datahoraagenda AS dataHoraAgendamento, ")
						   .append("date_trunc('day', a.agd_datahoraagenda) AS dataAgendamento, ")
						   .append("cast(extract(hour from a.agd_datahoraagenda) || ':' || extract(minute from a.agd_datahoraagenda) as time) AS horaAgendamento, ")
						   .append("a.agd_datahora             AS dataHoraCadastroAgendamento, ")
						   .append("a.usr_codigo               AS usuarioAgendamento, ")
						   .append("a.usr_codcancelamento      AS usuarioCancelamentoAgendamento, ")
						   .append("a.agd_situacao             AS situacaoAgendamento, ")
						   .append("a.sal_codigo               AS codigoSalaAtendimento, ")
						   .append("a.agd_datahoracancelamento AS dataHoraCancelamentoAgendamento, ")
						   .append("a.agd_observacao           AS observacaoAgendamento, ")
						   .append("req.req_codigo               AS codigoRequisicaoAgendamento, ")
						   .append("sal.sal_descricao          AS descricaoSalaAtendimento, ")
						   .append("exa.exa_codigo    AS codigoExame, ")
						   .append("exa.exa_descricao AS descricaoExame, ")
						   .append("calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, true, false, true, exr.exr_vlrchexame, ")
						                                            .append("exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, ")
						                                            .append("exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, ")
						                                            .append("con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, ")
						                                            .append("con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
						                                            .append(ParametrosGerais.getCasasPrecoExame())
						                                            .append(", ")
						                                            .append(ParametrosGerais.getArredondamentoPrecoExame().ordinal())
						                                            .append(", ")
						                                            .append(ParametrosGerais.getPrecoMetodologia()?"true":"false")
						                                            .append(", exr.met_codigo")
						                                            .append(")")
						   .append(" as valorTotalExameRequisicao, ")
						   .append("mco.mco_codigo      AS codigoMaterial, ")
						   .append("mco.mco_abreviatura AS abreviaturaMaterial, ")
						   .append("mco.mco_descricao   AS descricaoMaterial, ")
						   .append("pac.pac_codigo        AS codigoPaciente, ")
						   .append("pac.pac_nome          AS nomePaciente, ")
						   .append("pac.pac_nomesocial    AS nomeSocialPaciente, ")
						   .append("pac.pac_sexo          AS sexoPaciente, ")
						   .append("pac.pac_datanasc      AS dataNascimentoPaciente, ")
						   .append("pac.pac_vip           AS vipPaciente, ")
						   .append("pac.pac_grpsangue     AS grupoSanguineoPaciente, ")
						   .append("pac.pac_fatorrh       AS fatorRhPaciente, ")
						   .append("pac.pac_fatordu       AS fatorDuPaciente, ")
						   .append("pac.pac_cor           AS corPaciente, ")
						   .append("pac.pac_observ        AS observacaoPaciente, ")
						 .append("pac.pac_dadoclinico   AS dadoClinicoPaciente, ")
						 .append("pac.pac_peso          AS pesoPaciente, ")
						 .append("pac.pac_altura        AS alturaPaciente, ")
						 .append("pac.pac_matricconv    AS matriculaConvenioPaciente, ")
						 .append("pac.pac_titularconv   AS titularConvenioPaciente, ")
						 .append("pac.pac_profissao     AS profissaoPaciente, ")
						 .append("pac.pac_fumante       AS fumantePaciente, ")
						 .append("pac.pac_diabetico     AS diabeticoPaciente, ")
						 .append("pac.pac_rg            AS rgPaciente, ")
						 .append("pac.pac_cpf           AS cpfPaciente, ")
						 .append("pac.pac_estcivil      AS estadoCivilPaciente, ")
						 .append("pac.pac_numfilho      AS numeroFilhosPaciente, ")
						 .append("pac.pac_datahora      AS dataHoraPaciente, ")
						 .append("pac.pac_dum           AS dumPaciente, ")
						 .append("pac.pac_fax           AS faxPaciente, ")
						 .append("pac.pac_celular       AS celularPaciente, ")
						 .append("pac.pac_fonecomercial AS foneComercialPaciente, ")
						 .append("pac.pac_fone          AS fonePaciente, ")
						 .append("pac.pac_cep           AS cepPaciente, ")
						 .append("pac.pac_complemento   AS complementoPaciente, ")
						 .append("pac.pac_endereco      AS enderecoPaciente, ")
						 .append("pac.pac_tipologradouroendereco AS tipoLogradouroPaciente, ")
						 .append("pac.pac_numeroendereco AS numeroEnderecoPaciente, ")
						 .append("pac.pac_pontoreferencia AS pontoReferenciaPaciente, ")
						 .append("pac.pac_email         AS emailPaciente, ")
						 .append("pac.pac_anomes        AS anoMesIdadePaciente, ")
						 .append("pac.pac_idade         AS idadePaciente, ")
						 .append("pac.pac_fonecontato   AS foneContatoPaciente, ")
						 .append("pac.pac_idade         AS idadePaciente, ")
						 .append("pac.pac_mae           AS maePaciente, ")
						 .append("pac.pac_pai           AS paiPaciente, ")
						 .append("pac.pac_maladireta    AS malaDiretaPaciente, ")
						 .append("pac.pac_senhaweb      AS senhaWebPaciente, ")
						 .append("pac.cid_codigocobranca      AS codigoCidadeCobranca, ")
						 .append("pac.bai_codigocobranca      AS codigoBairroCobranca, ")
						 .append("pac.pac_razaosocial         AS razaoSocialEmpresa, ")
						 .append("pac.pac_cnpj                AS cnpjEmpresa, ")
						 .append("pac.pac_ie                  AS ieEmpresa, ")
						 .append("pac.pac_proprietario        AS proprietarioAnimal, ")
						 .append("pac.pac_sif                 AS sifEmpresa, ")
						 .append("pac.pac_tipologradouroendcobranca  AS tipoLogradouroCobrancaPaciente, ")
						 .append("pac.pac_enderecocobranca    AS enderecoCobrancaPaciente, ")
						 .append("pac.pac_numeroenderecocobranca AS numeroEnderecoCobrancaPaciente, ")
						 .append("pac.pac_complementocobranca AS complementoCobranca, ")
						 .append("pac.pac_cepcobranca         AS cepCobranca, ")
						 .append("pac.pac_fonecobranca        AS foneCobranca, ")
						 .append("pac.pac_responsavelcobranca AS responsavelCobranca, ")
						 .append("pac.epc_codigo    AS codigoEspecieAnimal, ")
						 .append("esp.epc_descricao AS descricaoEspecieAnimal, ")
						 .append("pac.rac_codigo    AS codigoRacaAnimal, ")
						 .append("rac.rac_descricao AS descricaoRacaAnimal, ")
						 .append("pac.pac_pelagem   AS pelagemAnimal, ")
                 .append("con.con_codigo        AS codigoConvenio, ")
						 .append("con.con_razao         AS razaoSocialConvenio, ")
						 .append("con.con_fantasia      AS fantasiaConvenio, ")
						 .append("con.con_cnpjcpf       AS cnpjConvenio, ")
						 .append("con.con_tppgto        AS tipoPagamentoConvenio, ")
						 .append("con.con_fatfmaterial  AS faturarFaltaMaterialConvenio, ")
						 .append("con.con_descexame     AS habilitarDescontoConvenio, ")
						 .append("con.con_multa         AS multaConvenio, ")
						 .append("con.con_mora          AS moraConvenio, ")
						 .append("con.con_fatfiliais    AS faturarFiliaisConvenio, ")
						 .append("con.con_nr1via        AS quantidade1ViaConvenio, ")
						 .append("con.con_nrexames      AS numeroExamesConvenio, ")
						 .append("con.con_viasfatura    AS viasFaturaConvenio, ")
						 .append("con.con_impbloqueto   AS imprimirBloquetoConvenio, ")
						 .append("con.con_nr2via        AS quantidade2ViaConvenio, ")
						 .append("con.con_tpcalcfatu    AS tipoCalculoFaturaConvenio, ")
						 .append("con.con_percpgto      AS percentualBalcaoConvenio, ")
						 .append("con.con_cobrexame     AS cobrarExameBalcaoConvenio, ")
						 .append("con.con_inscrest      AS inscricaoEstadualConvenio, ")
						 .append("con.con_titdep        AS titularDependenteConvenio, ")
						 .append("con.con_maskcart      AS mascaraCarteiraConvenio, ")
						 .append("con.con_contato       AS contatoConvenio, ")
						 .append("con.con_informarmat   AS obrigaMatriculaConvenio, ")
						 .append("con.con_cep           AS cepConvenio, ")
						 .append("con.con_complemento   AS complementoConvenio, ")
						 .append("con.con_endereco      AS enderecoConvenio, ")
						 .append("con.con_numeroendereco  AS numeroEnderecoConvenio, ")
						 .append("con.con_tipologradouroendereco AS tipoLogradouroConvenio, ")
						 .append("con.con_cepcobranca   AS cepCobrancaConvenio, ")
						 .append("con.con_complcobranca AS complementoCobrancaConvenio, ")
						 .append("con.con_endcobranca   AS enderecoCobrancaConvenio, ")
						 .append("con.con_fax           AS faxConvenio, ")
						 .append("con.con_fone          AS foneConvenio, ")
						 .append("con.con_valorfilme    AS valorFilmeConvenio, ")
						 .append("con.con_valorch       AS valorChConvenio, ")
						 .append("con.con_site          AS siteConvenio, ")
						 .append("con.con_email2        AS email2Convenio, ")
						 .append("con.con_email1        AS email1Convenio, ")
						 .append("con.con_tpcalcch      AS tipoCalculoChConvenio, ")
						 .append("con.con_inscmunic     AS inscricaoMunicipalConvenio, ")
						 .append("con.con_bonus         AS percentualBonusConvenio, ")
						 .append("con.con_acrescimo     AS percentualAcrescimoConvenio, ")
						 .append("con.con_senhaweb      AS senhaWebConvenio, ")
						 .append("con.con_proibidoweb   AS proibidoWebConvenio, ")
						 .append("con.con_validadeguia  AS obrigaValidadeGuiaConvenio, ")
						 .append("con.con_codigoguia    AS obrigaGuiaConvenio, ")
						 .append("con.con_diasvalidade  AS diasValidadeGuia, ")
						 .append("con.con_ordemfatura   AS ordemFaturaConvenio, ")
						 .append("con.con_cobrmaterial  AS cobrarMateriaisConvenio, ")
						 .append("med.med_conselho    AS conselhoMedico, ")
						 .append("med.med_crm         AS crmMedico, ")
						 .append("med.cid_codigo      AS codigoCidadeMedico, ")
						 .append("med.med_uf          AS ufMedico, ")
						 .append("med.med_nome        AS nomeMedico, ")
						 .append("med.med_abrev       AS abreviaturaMedico, ")
						 .append("med.med_tipo        AS tipoMedico, ")
						 .append("med.med_comissao    AS comissaoMedico, ")
						 .append("med.med_cep         AS cepMedico, ")
						 .append("med.med_complemento AS complementoMedico, ")
						 .append("med.med_endereco    AS enderecoMedico, ")
						 .append("med.med_numeroendereco AS numeroEnderecoMedico, ")
						 .append("med.med_tipologradouroendereco AS tipoLogradouroMedico, ")
						 .append("med.med_celular     AS celularMedico, ")
						 .append("med.med_fax         AS faxMedico, ")
						 .append("med.med_fone        AS foneMedico, ")
						 .append("med.bai_codigo      AS codigoBairroMedico, ")
						 .append("med.med_email       AS emailMedico, ")
						 .append("med.med_site        AS siteMedico, ")
						 .append("med.med_senhaweb    AS senhaWebMedico, ")
						 .append("cid.cid_codigo AS codigoCidade, ")
						 .append("cid.cid_nome   AS descricaoCidade, ")
						 .append("cid.cid_uf     AS estadoCidade, ")
						 .append("bai.bai_codigo    AS codigoBairro, ")
						 .append("bai.bai_descricao AS descricaoBairro, ")
						 .append("idg.ige_descricao as generoPaciente, ")
						 .append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ")
						 .append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,")
						 .append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ")
					.append("FROM agendamento a ")
					.append("JOIN agendamentoexamerequisicao aer ON aer.fil_codigo = a.fil_codigo AND aer.agd_codigo = a.agd_codigo ")
					.append("JOIN salaatendimento sal ON a.fil_codigo = sal.fil_codigo AND sal.sal_codigo = a.sal_codigo ")
					.append("JOIN requisicao req      ON a.fil_codigo = req.fil_codigo AND aer.req_codigo = req.req_codigo ")
					.append("LEFT JOIN orcamento orc      ON a.fil_codigo = orc.fil_codigo AND req.orc_codigo = orc.orc_codigo ")
					.append("LEFT JOIN medico med         ON req.fil_codigo = med.fil_codigo AND req.med_crm = med.med_crm AND req.med_uf = med.med_uf AND req.med_conselho = med.med_conselho ")
					.append("LEFT JOIN convenios con      ON a.fil_codigo   = con.fil_codigo AND req.con_codigo = con.con_codigo ")
					.append("LEFT JOIN paciente pac       ON req.fil_codigo = pac.fil_codigo AND req.pac_codigo = pac.pac_codigo ")
					.append("LEFT JOIN especie esp        ON a.fil_codigo  = esp.fil_codigo  AND pac.epc_codigo = esp.epc_codigo ")
					.append("LEFT JOIN raca rac           ON a.fil_codigo  = rac.fil_codigo  AND pac.rac_codigo = rac.rac_codigo ")
					.append("LEFT JOIN cidades cid        ON a.fil_codigo  = cid.fil_codigo AND pac.cid_codigo = cid.cid_codigo ")
					.append("LEFT JOIN bairro bai         ON a.fil_codigo  = bai.fil_codigo AND pac.bai_codigo = bai.bai_codigo ")
					.append("LEFT JOIN examerequisicao exr ON a.fil_codigo = exr.fil_codigo AND req.req_codigo = exr.req_codigo AND aer.exa_codigo = exr.exa_codigo AND aer.mco_codigo = exr.mco_codigo ")
					.append("LEFT JOIN materialcoleta mco  ON a.fil_codigo = mco.fil_codigo AND exr.mco_codigo = mco.mco_codigo ")
					.append("LEFT JOIN exames exa         ON a.fil_codigo = exa.fil_codigo AND exr.exa_codigo = exa.exa_codigo ")
					.append("LEFT JOIN identidadegenero idg on coalesce(pac.pac_genero, ").append(0).append(") = idg.ige_codigo ")
					.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ")
					.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ")
					.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			// With no branch selected, the default branch is used and also stored in filiais, so
			// the report variable built later lists the branches actually queried.
			String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if(filiais == null) {
				filiais = new String[1];
				filiais[0] = Variaveis.filialPadrao;
			}
			//Filtro da filial
			buf.append(" where a.fil_codigo in (");
			// Each value goes through literalSql and is comma-separated; two branches 1 and 2 give
			// where a.fil_codigo in ('1', '2').
			for(int i = 0; i < filiais.length; ++i) {
				buf.append(literalSql(filiais[i]));
				if(i < filiais.length-1)
					buf.append(", ");
			}
			buf.append(") ");
			
			//Filtro da sala de coleta
			String sala[] = getSelecionadosFiltro(FILTRO_SALA, 0);
			// When the lookup returns null, no condition is added and every room is included;
			// patient, insurer, city and neighbourhood below follow the same pattern.
			if(sala != null) {
				buf.append(" AND sal.sal_codigo in (");
				for(int i = 0; i < sala.length; ++i) {
					buf.append(literalSql(sala[i]));
					if(i < sala.length-1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			//Filtro do paciente
			String paciente[] = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
			// Column index 0 of the advanced patient lookup is pac_codigo, the first column
			// registered for it in the constructor.
			if(paciente != null) {
				buf.append(" AND pac.pac_codigo in (");
				for(int i = 0; i < paciente.length; ++i) {
					buf.append(literalSql(paciente[i]));
					if(i < paciente.length-1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			//Filtro do convenio
			String convenio[] = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			// The condition sits on the LEFT-joined convenios table, so once an insurer is chosen,
			// rows without a matching insurer are excluded too.
			if(convenio != null) {
				buf.append(" AND con.con_codigo in (");
				for(int i = 0; i < convenio.length; ++i) {
					buf.append(literalSql(convenio[i]));
					if(i < convenio.length-1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			//Filtro do médico (conselho, crm e uf)
			String conselho[] = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
			// Indexes 0, 1 and 2 match the first three doctor lookup columns, conselho, crm and
			// uf, giving three parallel arrays where position i describes the same selected
			// doctor.
			String medico[] = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
			String medicoUf[] = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
			// The doctor condition is added only when the selection count is within
			// ParametrosGerais.getQuantidadeMaximoFiltroAvancado(); above that count no doctor
			// condition is added and every doctor is included. Each doctor becomes one and-group
			// joined by or, e.g. (med.med_conselho = 'A' and med.med_crm = '1' and med.med_uf =
			// 'B') or (...).
			if(medico != null && medico.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
				buf.append(" and (");
				for(int i = 0; i< medico.length; ++i) {
					buf.append("(med.med_conselho = ").append(literalSql(conselho[i]))
					   .append(" and med.med_crm = " ).append(literalSql(medico[i]))
					   .append(" and med.med_uf = "  ).append(literalSql(medicoUf[i]))
					   .append(") ");
					if(i < medico.length-1)
						buf.append(" or ");
				}
				buf.append(") ");
			}
			//Filtro da cidade 
			String cidade[] = getSelecionadosFiltro(FILTRO_CIDADE, 0);
			// Filters on the patient's city, not the branch city joined as cidadefilial.
			if(cidade != null) {
				buf.append(" AND pac.cid_codigo in (");
				for(int i = 0; i < cidade.length; ++i) {
					buf.append(literalSql(cidade[i]));
					if(i < cidade.length-1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			//Filtro do bairro
			String bairro[] = getSelecionadosFiltro(FILTRO_BAIRRO, 0);
			// Like the city, this is the patient's neighbourhood.
			if(bairro != null) {
				buf.append(" AND pac.bai_codigo in (");
				for(int i = 0; i < bairro.length; ++i) {
					buf.append(literalSql(bairro[i]));
					if(i < bairro.length-1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			// The combo text is matched against the situacao array, so its entries and their order
			// must stay aligned with the status codes appended below.
			String s = getFiltroCombo(FILTRO_SITUACAO).toString();

			// Todas still excludes status R, each other entry selects exactly one code, and text
			// matching no entry adds no status condition. The collection variant ignores the combo
			// and always restricts to T.
			if(tipoRelatorio == TIPO_AGENDAMENTO) {
				//Situação do agendamento
				if(s.equals(situacao[0]))
					buf.append(" AND a.agd_situacao <> '").append("R").append("' ");
				else if(s.equals(situacao[1]))
					buf.append(" AND a.agd_situacao = '").append("A").append("' ");
				else if(s.equals(situacao[2]))
					buf.append(" AND a.agd_situacao = '").append("C").append("' ");
				else if(s.equals(situacao[3]))
					buf.append(" AND a.agd_situacao = '").append("T").append("' ");
				else if(s.equals(situacao[4]))
					buf.append(" AND a.agd_situacao = '").append("F").append("' ");
				else if(s.equals(situacao[5]))
					buf.append(" AND a.agd_situacao = '").append("R").append("' ");
			} else if(tipoRelatorio == TIPO_AGENDAMENTO_COLETA) {
				//Situação do agendamento
					buf.append(" AND a.agd_situacao = '").append("T").append("' ");
			}
			//Verifica se o cliente especificou o intervalo de hora
			if(intervaloHora) {
				//Verifica se o usuário informou a data para pesquisar no intervalo de horas
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) &&
				   Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL)))  {
					// Truncating to the minute makes an HH:mm bound include the whole minute;
					// start day 1 at 08:00 and end day 3 at 17:00 form one continuous range, so
					// day 2 at 20:00 is included.
					buf.append(" and date_trunc('minute', a.agd_datahoraagenda) >= '")
					   .append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)))
					   .append(" ")
					   .append(getFiltroHora(FILTRO_HORA_INICIAL))
					   .append("'");
				}
				
				// Each bound is added only if both its date and hour validate; an invalid end
				// leaves the range open at that side.
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) &&
				   Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
					buf.append(" and date_trunc('minute', a.agd_datahoraagenda) <= '")
					   .append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)))
					   .append(" ")
					   .append(getFiltroHora(FILTRO_HORA_FINAL))
					   .append("'");	
				}
			} else {
				// Without the interval check, date and time of day filter independently: day 1 to
				// day 3 with 08:00 to 17:00 keeps only 08:00 to 17:00 on each day, so day 2 at
				// 20:00 is excluded. Dates are written here as MM/dd/yyyy, unlike the yyyy-MM-dd
				// used in interval mode.
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) 
					buf.append(" AND cast(a.agd_datahoraagenda as date) >= '")
					   .append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)))
					   .append("'");
			
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
					buf.append(" AND cast(a.agd_datahoraagenda as date) <= '")
					   .append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)))
					   .append("'");
				
				// A time bound is applied only when the value is non-empty and a valid time;
				// failing either check skips that bound.
				if(!Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL)) &&
					Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL)))  //HH:mm
					buf.append(" AND cast(a.agd_datahoraagenda as time) >= '")
					   .append(getFiltroHora(FILTRO_HORA_INICIAL))
					   .append("'");
				
				if(!Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_FINAL)) &&
					Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL)))
					buf.append(" AND cast(a.agd_datahoraagenda as time) <= '")
					   .append(getFiltroHora(FILTRO_HORA_FINAL))
					   .append("'");
			}
			
			// Rows are grouped by room name, then ordered by appointment time, patient,
			// requisition and exam; addLine below keeps this order for the layout.
			buf.append(" ORDER BY sal.sal_descricao, dataHoraAgendamento, nomePaciente, req.req_codigo, exr.exa_codigo ");
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			// An empty result shows a warning instead of loading the layout; the do-while consumes
			// the row this first next() already positioned.
			if(rs.next()) {
				//Monta o model que será usado na emissão do relatório
				ModeloGridTable modelo = new ModeloGridTable(campos);

				Object o[];	BigDecimal valor;
				
				//Adiciona todos os registros no modelo
				do { 
					// A fresh array per row means no array already passed to addLine is
					// overwritten by the next row.
					o = new Object[campos.length];
					
					// Positions follow campos, the same names given to the ModeloGridTable
					// constructor; coded columns become display text through Tipos, the rest are
					// copied as returned.
					for(int i = 0; i < campos.length; ++i) {
						if(campos[i].equals("anoMesIdadePaciente"))
							o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
						else if(campos[i].equalsIgnoreCase("tipoLogradouroPaciente") ||
							    campos[i].equalsIgnoreCase("tipoLogradouroConvenio") ||
							    campos[i].equalsIgnoreCase("tipoLogradouroMedico") ||
							    campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente"))
							o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
						else if(campos[i].equals("anoMesIdadePaciente"))
							o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
						else if(campos[i].equals("corPaciente"))
							o[i] = Tipos.tipoCor(rs.getString(campos[i]));
						else if(campos[i].equals("estadoCivilPaciente"))
							o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
						else if(campos[i].equalsIgnoreCase("fumantePaciente"))
							o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
						else if(campos[i].equalsIgnoreCase("diabeticoPaciente"))
							o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
						else if(campos[i].equalsIgnoreCase("situacaoAgendamento"))
							o[i] = Tipos.tipoSituacaoAgendamento(rs.getString("situacaoAgendamento"));
						else if(campos[i].equalsIgnoreCase("valorTotalExameRequisicao")) {
							// The price comes from the database function
							// calculaprecototalexamerequisicao, fed exam and insurer columns plus
							// three global settings written into the SQL: price decimal places,
							// rounding mode ordinal and the methodology pricing flag. A null price
							// counts as zero, and the result is rounded to two places half-up, so
							// 12.345 becomes 12.35.
							valor = new BigDecimal(0);
							o[i] = valor.add(rs.getBigDecimal(campos[i]) == null ? BigDecimal.ZERO : rs.getBigDecimal(campos[i]) ).
									setScale(2, RoundingMode.HALF_UP);
						} else
							o[i] = colunaExiste(rs, campos[i]) ? rs.getObject(campos[i]) : null;
					}
					
					// Names in campos without a matching alias in the query still occupy a column,
					// holding null through colunaExiste.
					modelo.addLine(o);
				} while(rs.next());
				
				//Busca o arquivo base para imprimir o relatório
				buf.delete(0, buf.length());
				// Keyed by the access module code, so each variant loads its own layout; buf and
				// st are reused, and rs is replaced because the data already lives in modelo.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso(tipoRelatorio));
				rs = Conexao.executeQuery(st, buf.toString());
				
				if(rs.next()) {
					//Formata os dados para emissão do relatório
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					// The preview is drawn inside panelCentro at half zoom, using the printer
					// named by the local parameter impressoraRelatorio.
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);

					//Faz com que o jpanel não seja excluído após a pré visualização
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							// Clearing panelCentro on close removes the preview and frees the area
							// for the next run; after a preview, this is where printing becomes
							// possible again.
							panelCentro.removeAll();
							panelCentro.repaint();
							
							//Se a pré visualização foi fechada, ativa o botão imprimir novamente
							habilitaBotaoImprimir(true);
						}
					});
					
					// Values describe the filters used so the layout can show them; they are
					// comma-joined raw selections, not the quoted SQL literals, and an unset
					// filter gives an empty string.
					Map<String,Object> var = new HashMap<String,Object>();
					
					//Filiais informadas no filtro
					buf.delete(0, buf.length());
					// filiais was defaulted to the default branch above, so this list is never
					// empty.
					if(filiais != null)
						for(int i = 0; i < filiais.length; ++i) {
							buf.append(filiais[i]);
							if(i < filiais.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_FILIAL, buf.toString());
					
					//Pacientes informados no filtro, se nenhum for informado, significa TODOS
					buf.delete(0, buf.length());
					if(paciente != null)
						for(int i = 0; i < paciente.length; ++i) {
							buf.append(paciente[i]);
							if(i < paciente.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_PACIENTE, buf.toString());
					
					//Identificação da sala
					buf.delete(0, buf.length());
					if(sala != null)
						for(int i = 0; i < sala.length; ++i) {
							buf.append(sala[i]);
							if(i < sala.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_SALA, buf.toString());
					
					//Identificação do convênio
					buf.delete(0, buf.length());
					if(convenio != null)
						for(int i = 0; i < convenio.length; ++i) {
							buf.append(convenio[i]);
							if(i < convenio.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_CONVENIO, buf.toString());
					
					//CRM do médico
					buf.delete(0, buf.length());
					// Only the crm part of each selected doctor is listed, without conselho or uf,
					// and the list is built from the selection whether or not the doctor condition
					// was added to the query.
					if(medico != null)
						for(int i = 0; i < medico.length; ++i) {
							buf.append(medico[i]);
							if(i < medico.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_MEDICO, buf.toString());
					
					//Identificação da cidade
					buf.delete(0, buf.length());
					if(cidade != null)
						for(int i = 0; i < cidade.length; ++i) {
							buf.append(cidade[i]);
							if(i < cidade.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_CIDADE, buf.toString());
					
					//Identificação do bairro
					buf.delete(0, buf.length());
					if(bairro != null)
						for(int i = 0; i < bairro.length; ++i) {
							buf.append(bairro[i]);
							if(i < bairro.length-1)
								buf.append(", ");
						}
					var.put(FILTRO_BAIRRO, buf.toString());
					
					// Dates and hours are passed exactly as entered on screen, not in the formats
					// used inside the SQL.
					var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL,   getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
					var.put(FILTRO_HORA_FINAL,   getFiltroHora(FILTRO_HORA_FINAL));
					
					// Only the agendamento variant has the situation combo, so only it passes the
					// chosen text.
					if(tipoRelatorio == TIPO_AGENDAMENTO) {
						var.put(FILTRO_SITUACAO, s); //filtro da situacao
					}
					// The layout gets the interval flag as text, Sim or Não.
					var.put(FILTRO_INTERVALO_HORA, getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não"); //filtro do intervalo de hora
					
					//Realiza a impressão do relatório
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					
					// Makes the panel lay out its new contents once Gerador has run.
					panelCentro.revalidate();
				} else {
					// No layout is stored for this module code, so nothing is shown and the button
					// is simply re-enabled.
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);
			}
		
			// Closes whichever result set rs holds last: the layout row, or the data rows when
			// nothing was found.
			rs.close();
			Conexao.fecharStatement(st);
		} catch(Exception ex) {
			// Any failure while building, querying or rendering is shown through ErrorLogger and
			// the button re-enabled; because the exception is caught here, the cursor reset below
			// still runs.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Lets the row loop ask for every name in campos: findColumn throws for an unknown column,
	 * which becomes false, so that value is stored as null instead of stopping the report.
	 */
	private boolean colunaExiste(ResultSet rs, String campo) {
		try {
			return rs.findColumn(campo) > 0;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Turns a filter value into a quoted SQL string literal by doubling single quotes, so a'b
	 * becomes 'a''b'; numeric codes are quoted too, 12 becoming '12', and null becomes the bare
	 * keyword NULL.
	 */
	private static String literalSql(String valor) {
		if(valor == null)
			return "NULL";
		return "'" + valor.replace("'", "''") + "'";
	}
	
	/**
	 * Parsing to long drops the leading zero of the string; the result serves both the permission
	 * check and the relatoriosistema lookup.
	 */
	public static long getModuloAcesso(int tipoRelatorio) {
		if(tipoRelatorio == TIPO_AGENDAMENTO_COLETA)
			return Long.parseLong("0823500200");
		else
			return Long.parseLong("0823500100");
		
	}
	
	/**
	 * Configuration codes are distinct from the access codes, one per variant, with the same
	 * fallback to the agendamento code for any other type.
	 */
	public static long getModuloConfigurar(int tipoRelatorio) {
		if(tipoRelatorio == TIPO_AGENDAMENTO_COLETA)
			return Long.parseLong("0823500201");
		else 
			return Long.parseLong("0823500101");
	}
}
