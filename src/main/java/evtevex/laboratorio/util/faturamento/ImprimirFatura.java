/*
 * Builds and prints the billing report for one invoice of one insurer. At class load, a map from
 * report field names to SQL expressions and one fixed join clause are assembled. imprimir reads
 * the layout stored on the insurer, keeps only the fields that layout needs plus some required
 * ones, and composes a select over the join clause with a sort order taken from the insurer. Each
 * result row is copied into a ModeloGridTable, with some columns computed in Java, and the model
 * goes to Gerador for preview and printing. The map, field list and joins depend on
 * Variaveis.tipoFilialPadrao and ParametrosGerais as read at class load, while listaUNCPMedicos is
 * static state rewritten by each print.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.enums.EnumTipoRateio;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImprimirFatura {

	/**
	 * Maps every report field name a layout may use to the SQL expression that produces it,
	 * written against the aliases declared in LIGACOES. It is filled once in the static block and
	 * handed to Relatorio.getCamposBancoLayout, so a print selects only the expressions the chosen
	 * layout refers to instead of the whole map.
	 */
	private final static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<String, String>();
	/**
	 * The from clause with all its left joins, built once in the static block. Alias a is fatura,
	 * b faturarequisicao, c faturaexamerequisicao and d requisicao; every other alias hangs off
	 * these four. The select list composed in imprimir is only valid against these aliases.
	 */
	private static final String LIGACOES;
	/**
	 * Maps each doctor to the code parsed from the insurer's electronic-billing configuration. Set
	 * to null at the start of every print that returns rows, rebuilt when the configuration has
	 * doctors, and read by getUNCPMedico, so it only reflects the most recent invoice printed.
	 */
	private static HashMap<MedicoVO, String> listaUNCPMedicos = null;
	/**
	 * Question names configured for the default branch. Read when the class loads, so the static
	 * block can give each question a field; getCampos later reassigns it with a fresh read.
	 */
	private static String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
	/**
	 * Exam-level fields that, when imprimir groups exams by requisition, are joined with commas on
	 * a single line instead of being overwritten. They are also appended to CAMPOS so layouts can
	 * offer them.
	 */
	public static String[] COLUNAS_AGRUPADAS = new String[] { "codigoExameAgrupado", "descricaoExameAgrupado", "codigoExamePaiAgrupado", "codigoMaterialPaiAgrupado",
			"ambExameAgrupado", "cbhpmExameAgrupado", "chExameAgrupado", "valorExameAgrupado", "valorMateriaisExameAgrupado", "custoCBHPMExameAgrupado", "UCOCBHPMExameAgrupado",
			"porteCBHPMExameAgrupado", "valorPorteCBHPMExameAgrupado", "descricaoMaterialAgrupado", "codigoMaterialAgrupado", "abreviaturaMaterialAgrupado", "dataColetaExameAgrupado",
			"horaColetaExameAgrupado", "usuarioColetaExameAgrupado", "descricaoPrazoAgrupado", "codigoPrazoAgrupado", "codigoMetodoAgrupado", "situacaoExameAgrupado",
			"descricaoMetodoAgrupado", "materialInformadoExameAgrupado", "autorizacaoExameAgrupado" };
	/**
	 * Field names offered to layout editing through getCampos. The static block extends this array
	 * with COLUNAS_AGRUPADAS and, for branch type A, with CAMPOS_ALIMENTOS, so its contents depend
	 * on the branch type at class load.
	 */
	public static String[] CAMPOS = new String[] { "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente", "tipoLogradouroCobrancaConvenioPrincipal",
			"numeroEnderecoConvenioPrincipal", "tipoLogradouroConvenioPrincipal", "tipoLogradouroCobrancaPaciente", "tipoLogradouroPaciente", "numeroEnderecoConvenioFatura",
			"tipoLogradouroConvenioFatura", "numeroEnderecoConvenio", "tipoLogradouroConvenio", "tipoLogradouroMedico", "numeroEnderecoMedico", "codigoRequisicao", "dataRequisicao",
			"dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao",
			"gestanteRequisicao", "idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "titularRequisicao", "valorExamesRequisicao",
			"valorMateriaisRequisicao", "valorExamesCHRequisicao", "guiaRequisicao", "nomePlanoRequisicao", "dataValidadeCarteiraRequisicao", "validadeGuiaRequisicao",
			"observacaoRequisicao", "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla", "codigoSituacao", "descricaoSituacao", "codigoUsuario", "nomeUsuario",
			"codigoUsuarioFatura", "nomeUsuarioFatura", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoCidadeCobrancaConvenio",
			"descricaoCidadeCobrancaConvenio", "estadoCidadeCobrancaConvenio", "codigoCidadeConvenioFatura", "descricaoCidadeConvenioFatura", "dataGuiaRequisicao",
			"estadoCidadeConvenioFatura", "codigoCidadeCobrancaConvenioFatura", "descricaoCidadeCobrancaConvenioFatura", "estadoCidadeCobrancaConvenioFatura",
			"codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico", "codigoCidadeDestino", "descricaoCidadeDestino", "estadoCidadeDestino", "codigoCidadeColeta",
			"descricaoCidadeColeta", "estadoCidadeColeta", "codigoCidadeUnidadeSaude", "descricaoCidadeUnidadeSaude", "estadoCidadeUnidadeSaude", "codigoCidadePaciente",
			"descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroConvenio", "descricaoBairroConvenio", "codigoBairroCobrancaConvenio", "descricaoBairroCobrancaConvenio",
			"codigoBairroConvenioFatura", "descricaoBairroConvenioFatura", "codigoBairroCobrancaConvenioFatura", "descricaoBairroCobrancaConvenioFatura", "codigoBairroMedico",
			"descricaoBairroMedico", "codigoBairroDestino", "descricaoBairroDestino", "codigoBairroColeta", "descricaoBairroColeta", "codigoBairroPaciente",
			"descricaoBairroPaciente", "codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino", "codigoColeta",
			"descricaoColeta", "enderecoColeta", "complementoColeta", "cepColeta", "foneColeta", "codigoUnidadeSaude", "descricaoUnidadeSaude", "enderecoUnidadeSaude",
			"complementoUnidadeSaude", "cepUnidadeSaude", "foneUnidadeSaude", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial",
			"codigoFilialFaturada", "codigoFilialRequisicaoFaturada", "cepFilial", "foneFilial", "faxfilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial",
			"estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico",
			"enderecoMedico", "complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico", "codigoCidadeMedico", "descricaoCidadeMedico",
			"estadoCidadeMedico", "codigoBairroMedico", "descricaoBairroMedico", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio", "cnpjConvenio",
			"inscricaoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio", "enderecoCobrancaConvenio",
			"complementoCobrancaConvenio", "cepCobrancaConvenio", "codigoConvenioFatura", "fantasiaConvenioFatura", "razaoSocialConvenioFatura", "enderecoConvenioFatura",
			"cnpjConvenioFatura", "inscricaoConvenioFatura", "complementoConvenioFatura", "cepConvenioFatura", "foneConvenioFatura", "email1ConvenioFatura", "email2ConvenioFatura",
			"siteConvenioFatura", "enderecoCobrancaConvenioFatura", "complementoCobrancaConvenioFatura", "cepCobrancaConvenioFatura", "codigoPaciente", "nomePaciente",
			"sexoPaciente", "dataNascimentoPaciente", "rgPaciente", "cpfPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente",
			"complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente", "perguntasRequisicao", "fantasiaResponsavelRequisicao",
			"razaoSocialResponsavelRequisicao", "cargoResponsavelRequisicao", "rgResponsavelRequisicao", "cpfResponsavelRequisicao", "codigoExame", "descricaoExame",
			"codigoExamePai", "codigoMaterialPai", "ambExame", "cbhpmExame", "chExame", "valorExame", "valorMateriaisExame", "custoCBHPMExame", "UCOCBHPMExame", "porteCBHPMExame",
			"valorPorteCBHPMExame", "descricaoMaterial", "codigoMaterial", "abreviaturaMaterial", "dataColetaExame", "horaColetaExame", "usuarioColetaExame", "descricaoPrazo",
			"codigoPrazo", "codigoMetodo", "situacaoExame", "descricaoMetodo", "materialInformadoExame", "autorizacaoExame", "numeroNotaIPERGSExame", "guiaExame", "codigoFatura",
			"motivoPrazoCarenciaExame", "dataInicioFatura", "dataFinalFatura", "dataEmissaoFatura", "dataVencimentoFatura", "mensagemFatura", "valorAdicionalFatura",
			"valorDespesaCobrancaFatura", "percentualDescontoFatura", "percentualAcrescimoFatura", "totalMateriaisFatura", "totalCHFatura", "totalExamesFatura", "quantidadeExamesFatura",
			"quantidadeRequisicoesFatura", "numeroNotaFiscal", "dataEmissaoNotaFiscal", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao",
			"numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao",
			"dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao",
			"documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao",
			"condicoesAmbientaisProdutoRequisicao", "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao",
			"qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao", "codigoEmbalagemProdutoRequisicao", "descricaoEmbalagemProdutoRequisicao",
			"anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao",
			"linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "turnoPRPProdutoRequisicao", "areaProdutoRequisicao", "nomeResponsavelRequisicao_",
			"cargoResponsavelRequisicao_", "emailResponsavelRequisicao_", "foneResponsavelRequisicao_", "nomeResponsavelRequisicao", "cargoResponsavelRequisicao",
			"emailResponsavelRequisicao", "foneResponsavelRequisicao", "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao",
			"numeroSolicitacaoProdutoRequisicao", "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente",
			"complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "codigoBairroCobrancaPaciente",
			"descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente", "contadorLinha", "descricaoAcrescimo",
			"descricaoDesconto", "codigoProdutoAlimento", "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "codigoConvenioPrincipal",
			"razaoConvenioPrincipal", "fantasiaConvenioPrincipal", "enderecoConvenioPrincipal", "complementoConvenioPrincipal", "cepConvenioPrincipal", "cnpjConvenioPrincipal",
			"inscricaoConvenioPrincipal", "enderecoCobrancaConvenioPrincipal", "complementoCobrancaConvenioPrincipal", "cepCobrancaConvenioPrincipal", "foneConvenioPrincipal",
			"email1ConvenioPrincipal", "email2ConvenioPrincipal", "siteConvenioPrincipal", "matriculaConvenioPrincipal", "valorExameRequisicao", "valorDescontoRequisicao",
			"valorAcrescimoRequisicao", "valorTotalExamesRequisicao", "profissaoPaciente", "cartaoSUSPaciente", "cartaoSUSRequisicao", "cid10", "uncpMedico", "valorCHConvenio", "grade",
			"uncpLaboratorio", "mesAnoFaturamentoEletronico", "tipoSetor", "ceiConvenio", "quantidadeGuiasFatura", "empresaPaciente", "codigoEmpresaPaciente" };
	/**
	 * Extra fields for branch type A only. The quantity and value totals among them are computed
	 * in imprimir after all rows have been read. The bonus, surcharge and purchase-order fields
	 * get SQL expressions only in that mode.
	 */
	public static String[] CAMPOS_ALIMENTOS = new String[] { "percentualBonusConvenio", "percentualAcrescimoConvenio", "quantidadeTotalFisicoQuimico", "valorTotalFisicoQuimico",
			"quantidadeTotalMicrobiologia", "valorTotalMicrobiologia", "quantidadeTotalOutros", "valorTotalOutros", "quantidadeTotalCromatografia", "valorTotalCromatografia",
			"ordemCompra" };

	static {
		// Grouped columns are appended first and the food-lab fields after them, so both sets are
		// present before getCampos sorts the array.
		CAMPOS = ArraysUtil.concatenar(CAMPOS, COLUNAS_AGRUPADAS);
		// The branch type is read only once, at class load. A later change to
		// Variaveis.tipoFilialPadrao does not rebuild CAMPOS, the field map or LIGACOES.
		if (isAlimentos()) {
			CAMPOS = ArraysUtil.concatenar(CAMPOS, CAMPOS_ALIMENTOS);
		}
		// Filled completely here and copied into the shared map with putAll at the end of the
		// block.
		HashMap<String, String> campos = new HashMap<String, String>();
		campos.put("cartaoSUSRequisicao", "d.req_cartaosus");
		campos.put("codigoRequisicao", "d.req_codigo");
		campos.put("dataRequisicao", "d.req_data");
		campos.put("dataGuiaRequisicao", "d.req_dataguia");
		campos.put("dataFaturaRequisicao", "d.req_dtfatura");
		campos.put("urgenteRequisicao", "d.req_urgente");
		campos.put("horaRequisicao", "d.req_hora");
		campos.put("dataEntregaRequisicao", "d.req_dataentregaprev");
		campos.put("horaEntregaRequisicao", "d.req_horaentregaprev");
		// Requisition totals come from the invoice-requisition row b, not from the requisition row
		// d.
		campos.put("totalRequisicao", "b.fre_total");
		campos.put("horaFaturaRequisicao", "d.req_horafatura");
		campos.put("gestanteRequisicao", "d.req_gestante");
		campos.put("idadeRequisicao", "d.req_idade");
		campos.put("anoMesRequisicao", "d.req_anomes");
		// conv is the insurer each requisition is billed under (joined through b), and conprinc is
		// the insurer recorded on the requisition itself (joined through d). When the two differ,
		// the repasse columns are used. Example: a requisition under insurer 10 billed to insurer
		// 20 reads d.req_matricularepasse.
		campos.put("matriculaRequisicao", "CASE WHEN conv.con_codigo <> conprinc.con_codigo THEN d.req_matricularepasse ELSE d.req_matricula END");
		campos.put("nomePlanoRequisicao", "d.req_nomeplano");
		campos.put("dataValidadeCarteiraRequisicao",
				"CASE WHEN conv.con_codigo <> conprinc.con_codigo THEN d.req_validadecarteirarepasse ELSE d.req_validadecarteira END");
		campos.put("observacaoRequisicao", "d.req_obs");
		// The guide validity and the guide number below follow the same rule: the repasse columns
		// are used whenever the billed insurer differs from the requisition's insurer.
		campos.put("validadeGuiaRequisicao", "CASE WHEN conv.con_codigo <> conprinc.con_codigo THEN d.req_validadeguiarepasse ELSE d.req_validadeguia END");
		campos.put("avisarPacienteRequisicao", "d.req_avisarpaciente");
		campos.put("titularRequisicao", "d.req_titular");
		campos.put("guiaRequisicao", "CASE WHEN conv.con_codigo <> conprinc.con_codigo THEN d.req_guiarepasse ELSE d.req_guia END");
		campos.put("valorExamesRequisicao", "b.fre_totalexames");
		campos.put("valorMateriaisRequisicao", "b.fre_totalmateriais");
		campos.put("valorExamesCHRequisicao", "b.fre_totalch");
		campos.put("quartoRequisicao", "d.req_quarto");
		campos.put("leitoRequisicao", "d.req_leito");
		campos.put("codigoAla", "d.ala_codigo");
		// The ward description comes from alahospital, joined on the requisition's branch and ward
		// code.
		campos.put("descricaoAla", "ala.ala_descricao");
		campos.put("codigoSituacao", "sit.sit_codigo");
		campos.put("descricaoSituacao", "sit.sit_descricao");
		campos.put("codigoUsuario", "usr.usr_codigo");
		campos.put("nomeUsuario", "usr.usr_nome");
		// usrfatura is the user stored on the invoice header a, while usr is the user stored on
		// the requisition d.
		campos.put("codigoUsuarioFatura", "usrfatura.usr_codigo");
		campos.put("nomeUsuarioFatura", "usrfatura.usr_nome");
		// Each address owner has its own aliases of cidades and bairro in LIGACOES: insurer, its
		// billing address, the invoice insurer and its billing address, doctor, destination,
		// collection site, health unit, patient and branch. The alias prefix picks which owner a
		// field reads.
		campos.put("codigoCidadeConvenio", "cidcon.cid_codigo");
		campos.put("descricaoCidadeConvenio", "cidcon.cid_nome");
		campos.put("estadoCidadeConvenio", "cidcon.cid_uf");
		campos.put("codigoCidadeCobrancaConvenio", "cidcobcon.cid_codigo");
		campos.put("descricaoCidadeCobrancaConvenio", "cidcobcon.cid_nome");
		campos.put("estadoCidadeCobrancaConvenio", "cidcobcon.cid_uf");
		campos.put("codigoCidadeConvenioFatura", "cidconfat.cid_codigo");
		campos.put("descricaoCidadeConvenioFatura", "cidconfat.cid_nome");
		campos.put("estadoCidadeConvenioFatura", "cidconfat.cid_uf");
		campos.put("codigoCidadeCobrancaConvenioFatura", "cidcobconfat.cid_codigo");
		campos.put("descricaoCidadeCobrancaConvenioFatura", "cidcobconfat.cid_nome");
		campos.put("estadoCidadeCobrancaConvenioFatura", "cidcobconfat.cid_uf");
		campos.put("codigoCidadeMedico", "cidmed.cid_codigo");
		campos.put("descricaoCidadeMedico", "cidmed.cid_nome");
		campos.put("estadoCidadeMedico", "cidmed.cid_uf");
		campos.put("codigoCidadeDestino", "ciddes.cid_codigo");
		campos.put("descricaoCidadeDestino", "ciddes.cid_nome");
		campos.put("estadoCidadeDestino", "ciddes.cid_uf");
		campos.put("codigoCidadeColeta", "cidcol.cid_codigo");
		campos.put("descricaoCidadeColeta", "cidcol.cid_nome");
		campos.put("estadoCidadeColeta", "cidcol.cid_uf");
		campos.put("codigoCidadeUnidadeSaude", "ciduns.cid_codigo");
		campos.put("descricaoCidadeUnidadeSaude", "ciduns.cid_nome");
		campos.put("estadoCidadeUnidadeSaude", "ciduns.cid_uf");
		campos.put("codigoCidadePaciente", "cidpac.cid_codigo");
		campos.put("descricaoCidadePaciente", "cidpac.cid_nome");
		campos.put("estadoCidadePaciente", "cidpac.cid_uf");
		campos.put("codigoBairroConvenio", "baicon.bai_codigo");
		campos.put("descricaoBairroConvenio", "baicon.bai_descricao");
		campos.put("codigoBairroCobrancaConvenio", "baicobcon.bai_codigo");
		campos.put("descricaoBairroCobrancaConvenio", "baicobcon.bai_descricao");
		campos.put("codigoBairroConvenioFatura", "baiconfat.bai_codigo");
		campos.put("descricaoBairroConvenioFatura", "baiconfat.bai_descricao");
		campos.put("codigoBairroCobrancaConvenioFatura", "baicobconfat.bai_codigo");
		campos.put("descricaoBairroCobrancaConvenioFatura", "baicobconfat.bai_descricao");
		campos.put("codigoBairroMedico", "baimed.bai_codigo");
		campos.put("descricaoBairroMedico", "baimed.bai_descricao");
		campos.put("codigoBairroDestino", "baides.bai_codigo");
		campos.put("descricaoBairroDestino", "baides.bai_descricao");
		campos.put("codigoBairroColeta", "baicol.bai_codigo");
		campos.put("descricaoBairroColeta", "baicol.bai_descricao");
		campos.put("codigoBairroPaciente", "baipac.bai_codigo");
		campos.put("descricaoBairroPaciente", "baipac.bai_descricao");
		campos.put("codigoDestino", "des.des_codigo");
		campos.put("descricaoDestino", "des.des_descricao");
		campos.put("enderecoDestino", "des.des_endereco");
		campos.put("complementoDestino", "des.des_complemento");
		campos.put("cepDestino", "des.des_cep");
		campos.put("foneDestino", "des.des_fone");
		campos.put("codigoColeta", "col.col_codigo");
		campos.put("descricaoColeta", "col.col_descricao");
		campos.put("enderecoColeta", "col.col_endereco");
		campos.put("complementoColeta", "col.col_complemento");
		campos.put("cepColeta", "col.col_cep");
		campos.put("foneColeta", "col.col_fone");
		campos.put("codigoUnidadeSaude", "uns.uns_codigo");
		campos.put("descricaoUnidadeSaude", "uns.uns_descricao");
		campos.put("enderecoUnidadeSaude", "uns.uns_endereco");
		campos.put("complementoUnidadeSaude", "uns.uns_complemento");
		campos.put("cepUnidadeSaude", "uns.uns_cep");
		campos.put("foneUnidadeSaude", "uns.uns_fone");
		// Branch fields read g, the branch of the requisition on each invoice exam line, not f,
		// the branch that issued the invoice.
		campos.put("codigoFilial", "g.fil_codigo");
		campos.put("descricaoFilial", "g.fil_descricao");
		campos.put("cnpjFilial", "g.fil_cnpj");
		campos.put("enderecoFilial", "g.fil_endereco");
		campos.put("complementoFilial", "g.fil_complemento");
		campos.put("cepFilial", "g.fil_cep");
		campos.put("foneFilial", "g.fil_fone");
		campos.put("faxFilial", "g.fil_fax");
		campos.put("razaoSocialFilial", "g.fil_razaosocial");
		campos.put("codigoCidadeFilial", "cidfil.cid_codigo");
		campos.put("descricaoCidadeFilial", "cidfil.cid_nome");
		campos.put("estadoCidadeFilial", "cidfil.cid_uf");
		campos.put("codigoBairroFilial", "baifil.bai_codigo");
		campos.put("descricaoBairroFilial", "baifil.bai_descricao");
		// Doctor fields read med, which is matched on the council, CRM and state stored on the
		// requisition.
		campos.put("nomeMedico", "med.med_nome");
		campos.put("tratamentoMedico", "med.med_abrev");
		campos.put("enderecoMedico", "med.med_endereco");
		campos.put("numeroEnderecoMedico", "med.med_numeroendereco");
		campos.put("tipoLogradouroMedico", "med.med_tipologradouroendereco");
		campos.put("complementoMedico", "med.med_complemento");
		campos.put("cepMedico", "med.med_cep");
		campos.put("foneMedico", "med.med_fone");
		campos.put("celularMedico", "med.med_celular");
		campos.put("faxMedico", "med.med_fax");
		campos.put("emailMedico", "med.med_email");
		campos.put("codigoConvenio", "conv.con_codigo");
		campos.put("fantasiaConvenio", "conv.con_fantasia");
		campos.put("razaoSocialConvenio", "conv.con_razao");
		campos.put("enderecoConvenio", "conv.con_endereco");
		campos.put("numeroEnderecoConvenio", "conv.con_numeroendereco");
		campos.put("tipoLogradouroConvenio", "conv.con_tipologradouroendereco");
		campos.put("complementoConvenio", "conv.con_complemento");
		campos.put("cepConvenio", "conv.con_cep");
		campos.put("cnpjConvenio", "conv.con_cnpjcpf");
		campos.put("inscricaoConvenio", "conv.con_inscrest");
		campos.put("enderecoCobrancaConvenio", "conv.con_endcobranca");
		campos.put("complementoCobrancaConvenio", "conv.con_complcobranca");
		campos.put("cepCobrancaConvenio", "conv.con_cepcobranca");
		campos.put("foneConvenio", "conv.con_fone");
		campos.put("email1Convenio", "conv.con_email1");
		campos.put("email2Convenio", "conv.con_email2");
		campos.put("siteConvenio", "conv.con_site");
		// Shows a single ICD code: the correlated subquery keeps one row with limit 1 and yields
		// null when the requisition has no code.
		campos.put("cid10", " (select c10.c10_codigo from requisicaocid10 c10 where d.fil_codigo = c10.fil_codigo and d.req_codigo = c10.req_codigo limit 1) ");
		// Selected as an empty literal only so the result set has the column. imprimir replaces it
		// in Java with the doctor code from the configuration. grade, uncpLaboratorio and
		// mesAnoFaturamentoEletronico below are handled the same way.
		campos.put("uncpMedico", "''");
		campos.put("valorCHConvenio", "conv.con_valorch");
		campos.put("conselhoMedico", "med.med_conselho");
		campos.put("crmMedico", "med.med_crm");
		campos.put("estadoCrmMedico", "med.med_uf");
		campos.put("grade", "''");
		campos.put("uncpLaboratorio", "''");
		campos.put("mesAnoFaturamentoEletronico", "''");
		// The bonus and surcharge percentages exist as fields only for branch type A, matching
		// CAMPOS_ALIMENTOS.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			campos.put("percentualBonusConvenio", "conv.con_bonus");
			campos.put("percentualAcrescimoConvenio", "conv.con_acrescimo");
			campos.put("percentualBonusConvenioFatura", "convfat.con_bonus");
			campos.put("percentualAcrescimoConvenioFatura", "convfat.con_acrescimo");
		}
		// convfat is the insurer on the invoice header a. It can differ from conv, the insurer of
		// each invoice requisition b.
		campos.put("codigoConvenioFatura", "convfat.con_codigo");
		campos.put("fantasiaConvenioFatura", "convfat.con_fantasia");
		campos.put("razaoSocialConvenioFatura", "convfat.con_razao");
		campos.put("enderecoConvenioFatura", "convfat.con_endereco");
		campos.put("numeroEnderecoConvenioFatura", "convfat.con_numeroendereco");
		campos.put("tipoLogradouroConvenioFatura", "convfat.con_tipologradouroendereco");
		campos.put("complementoConvenioFatura", "convfat.con_complemento");
		campos.put("cepConvenioFatura", "convfat.con_cep");
		campos.put("cnpjConvenioFatura", "convfat.con_cnpjcpf");
		campos.put("inscricaoConvenioFatura", "convfat.con_inscrest");
		campos.put("enderecoCobrancaConvenioFatura", "convfat.con_endcobranca");
		campos.put("complementoCobrancaConvenioFatura", "convfat.con_complcobranca");
		campos.put("cepCobrancaConvenioFatura", "convfat.con_cepcobranca");
		campos.put("foneConvenioFatura", "convfat.con_fone");
		campos.put("email1ConvenioFatura", "convfat.con_email1");
		campos.put("email2ConvenioFatura", "convfat.con_email2");
		campos.put("siteConvenioFatura", "convfat.con_site");
		// Patient fields read pac, which is joined on the requisition's branch and patient code.
		campos.put("codigoPaciente", "pac.pac_codigo");
		campos.put("nomePaciente", "pac.pac_nome");
		campos.put("sexoPaciente", "pac.pac_sexo");
		campos.put("dataNascimentoPaciente", "pac.pac_datanasc");
		campos.put("rgPaciente", "pac.pac_rg");
		campos.put("cpfPaciente", "pac.pac_cpf");
		campos.put("fonePaciente", "pac.pac_fone");
		campos.put("celularPaciente", "pac.pac_celular");
		campos.put("faxPaciente", "pac.pac_fax");
		campos.put("foneComercialPaciente", "pac.pac_fonecomercial");
		campos.put("enderecoPaciente", "pac.pac_endereco");
		campos.put("numeroEnderecoPaciente", "pac.pac_numeroendereco");
		campos.put("tipoLogradouroPaciente", "pac.pac_tipologradouroendereco");
		campos.put("complementoPaciente", "pac.pac_complemento");
		campos.put("cepPaciente", "pac.pac_cep");
		campos.put("emailPaciente", "pac.pac_email");
		campos.put("foneContatoPaciente", "pac.pac_fonecontato");
		campos.put("contatoPaciente", "pac.pac_nomecontato");
		campos.put("profissaoPaciente", "pac.pac_profissao");
		campos.put("cartaoSUSPaciente", "pac.pac_cartaosus");
		// fil_kodigo on b and c is the branch used to join the requisition, exam and material
		// rows, while fil_codigo is the branch of the invoice. Example: branch 3 and requisition
		// 1500 give '3_1500' in the combined key below.
		campos.put("codigoFilialFaturada", "b.fil_kodigo");
		campos.put("codigoFilialRequisicaoFaturada", "b.fil_kodigo || '_' || d.req_codigo");
		campos.put("codigoFatura", "a.fat_codigo");
		campos.put("perguntasRequisicao", "d.req_perguntas");
		// codigoExame is the child exam exa_codfilho, while codigoExamePai is the exam the invoice
		// line was billed as. Descriptions, material, CBHPM code, deadline and method are joined
		// on the child codes.
		campos.put("codigoExame", "c.exa_codfilho");
		campos.put("descricaoExame", "exm.exa_descricao");
		campos.put("codigoExamePai", "c.exa_codigo");
		campos.put("codigoMaterialPai", "c.mco_codigo");
		campos.put("chExame", "c.fer_totalch");
		campos.put("valorExame", "c.fer_total");

		// Recomputes each exam price with the database function calculaprecototalexamerequisicao,
		// using the requisition exam row exr and the billed insurer conv. Decimal places, the
		// rounding mode ordinal and the methodology flag are written into the SQL text at class
		// load, so later changes to these ParametrosGerais values are not reflected.
		campos.put("valorExameRequisicao", "calculaprecototalexamerequisicao(c.fil_codigo, conv.con_codigo, c.req_codigo, c.exa_codigo, c.mco_codigo, false, false, true, exr.exr_vlrchexame, "
				+ "exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, "
				+ "exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, "
				+ "conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, "
				+ "conv.con_descontoporte, conv.con_descontouco, conv.con_valorch, " + ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal()
				+ ", " + (!ParametrosGerais.getPrecoMetodologia() ? "false" : "true") + ", exr.met_codigo)");
		// A missing discount or surcharge reads as 0.
		campos.put("valorDescontoRequisicao", "COALESCE(d.req_vlrdesconto, 0)");
		campos.put("valorAcrescimoRequisicao", "COALESCE(d.req_vlracrescimo, 0)");

		// Builds valorTotalExamesRequisicao. It sums the function price over every invoice exam
		// row with the same invoice, branch and requisition as c, then subtracts the requisition
		// discount and adds its surcharge. Example: exams priced 40 and 60, discount 10 and
		// surcharge 5 give 100 - 10 + 5 = 95.
		StringBuilder campoAux = new StringBuilder();
		campoAux.append("COALESCE((select SUM(aux.valor) from (select calculaprecototalexamerequisicao(fer.fil_codigo, con.con_codigo ,fer.req_codigo ,fer.exa_codigo ,fer.mco_codigo ,false "
				+ ",false ,true, exf.exr_vlrchexame, exf.exr_vlrch, exf.exr_valorporte, exf.exr_valorcusto, exf.exr_valoruco, exf.exr_vlrbalcaoconvenio, "
				+ "exf.exr_datafatura IS NOT NULL OR exf.usr_codfatura IS NOT NULL, exf.exr_vlrmaterial, exf.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, "
				+ "conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, "
				+ "conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, conv.con_descontoporte, conv.con_descontouco, "
				+ "conv.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
				.append(!ParametrosGerais.getPrecoMetodologia() ? "false" : "true").append(", exf.met_codigo").append(") as valor ");
		// Inside the subquery, con is restricted to the insurer of b and supplies the insurer code
		// passed to the function. The pricing flags are taken from the outer conv row.
		campoAux.append("            from faturaexamerequisicao fer ");
		campoAux.append("            left join examerequisicao exf on fer.fil_kodigo = exf.fil_codigo and fer.req_codigo = exf.req_codigo and fer.exa_codigo = exf.exa_codigo and fer.mco_codigo = exf.mco_codigo ");
		campoAux.append("                ,convenios con ");
		campoAux.append("           where fer.fil_codigo = c.fil_codigo ");
		campoAux.append("             and fer.fat_codigo = c.fat_codigo ");
		campoAux.append("             and fer.fil_kodigo = c.fil_Kodigo ");
		campoAux.append("             and fer.req_codigo = c.req_codigo ");
		campoAux.append("             and con.fil_codigo = b.fil_codigo ");
		// COALESCE turns a requisition with no exam rows into 0 before the discount and surcharge
		// are applied.
		campoAux.append("             and con.con_codigo = b.con_codigo) as aux), 0) ");
		campoAux.append(" - COALESCE(d.req_vlrdesconto, 0) + COALESCE(d.req_vlracrescimo, 0)");
		campos.put("valorTotalExamesRequisicao", campoAux.toString());

		// CBHPM cost, UCO, porte and material values come from the invoice exam row c, as stored
		// on the invoice.
		campos.put("custoCBHPMExame", "c.fer_custocbhpm");
		campos.put("UCOCBHPMExame", "c.fer_ucocbhpm");
		campos.put("porteCBHPMExame", "c.fer_portecbhpm");
		campos.put("valorPorteCBHPMExame", "c.fer_valorportecbhpm");
		campos.put("valorMateriaisExame", "c.fer_totalmateriais");
		// emc is the exam-material record of the child exam and material. Its CBHPM code, deadline
		// prazo and method met feed these fields.
		campos.put("cbhpmExame", "emc.emc_codigocbhpm");
		campos.put("numeroNotaIPERGSExame", " c.fer_notaipergs");
		campos.put("codigoMaterial", "mcol.mco_codigo");
		campos.put("descricaoMaterial", "mcol.mco_descricao");
		campos.put("abreviaturaMaterial", "mcol.mco_abreviatura");
		campos.put("codigoPrazo", "prazo.prz_codigo");
		campos.put("descricaoPrazo", "prazo.prz_descricao");
		campos.put("codigoMetodo", "met.met_codigo");
		campos.put("descricaoMetodo", "met.met_descricao");

		// Each grouped column points to the same expression as its single-exam counterpart; only
		// the way imprimir stores the value differs.
		campos.put("codigoExameAgrupado", "c.exa_codfilho");
		campos.put("descricaoExameAgrupado", "exm.exa_descricao");
		campos.put("codigoExamePaiAgrupado", "c.exa_codigo");
		campos.put("codigoMaterialPaiAgrupado", "c.mco_codigo");
		campos.put("chExameAgrupado", "c.fer_totalch");
		campos.put("valorExameAgrupado", "c.fer_total");
		campos.put("custoCBHPMExameAgrupado", "c.fer_custocbhpm");
		campos.put("UCOCBHPMExameAgrupado", "c.fer_ucocbhpm");
		campos.put("porteCBHPMExameAgrupado", "c.fer_portecbhpm");
		campos.put("valorPorteCBHPMExameAgrupado", "c.fer_valorportecbhpm");
		campos.put("valorMateriaisExameAgrupado", "c.fer_totalmateriais");
		campos.put("cbhpmExameAgrupado", "emc.emc_codigocbhpm");
		campos.put("codigoMaterialAgrupado", "mcol.mco_codigo");
		campos.put("descricaoMaterialAgrupado", "mcol.mco_descricao");
		campos.put("abreviaturaMaterialAgrupado", "mcol.mco_abreviatura");
		campos.put("codigoPrazoAgrupado", "prazo.prz_codigo");
		campos.put("descricaoPrazoAgrupado", "prazo.prz_descricao");
		campos.put("codigoMetodoAgrupado", "met.met_codigo");
		campos.put("descricaoMetodoAgrupado", "met.met_descricao");

		// Invoice header data comes from alias a: period, dates, adjustments, totals and counts.
		campos.put("dataInicioFatura", "a.fat_dtinicio");
		campos.put("dataFinalFatura", "a.fat_dtfim");
		campos.put("dataEmissaoFatura", "a.fat_dtemis");
		campos.put("dataVencimentoFatura", "a.fat_dtvenc");
		campos.put("valorAdicionalFatura", "a.fat_adicional");
		campos.put("valorDespesaCobrancaFatura", "a.fat_despcobranca");
		campos.put("percentualDescontoFatura", "a.fat_percdesconto");
		campos.put("totalMateriaisFatura", "a.fat_totalmateriais");
		campos.put("percentualAcrescimoFatura", "a.fat_percacrescimo");
		campos.put("totalCHFatura", "a.fat_totalexamesch");
		campos.put("totalExamesFatura", "a.fat_totalexames");
		campos.put("mensagemFatura", "a.fat_mensagem");
		campos.put("quantidadeExamesFatura", "a.fat_qtdeexames");
		campos.put("quantidadeRequisicoesFatura", "a.fat_qtderequisicao");
		campos.put("quantidadeGuiasFatura", "a.fat_qtdeguias");
		campos.put("descricaoAcrescimo", "a.fat_descricaoacrescimo");
		campos.put("descricaoDesconto", "a.fat_descricaodesconto");
		// The nota fiscal fields are selected as null and filled for each row by
		// pegaNumeroNotaFiscal and pegaDataEmissaoNotaFiscal.
		campos.put("numeroNotaFiscal", "null");
		campos.put("dataEmissaoNotaFiscal", "null");
		// Product sample data recorded on the requisition row d.
		campos.put("descricaoProdutoRequisicao", "d.req_descricaoproduto");
		campos.put("dataFabricacaoProdutoRequisicao", "d.req_datafabricacao");
		campos.put("numeroRegistroProdutoRequisicao", "d.req_numeroregistroproduto");
		campos.put("temperaturaColetaProdutoRequisicao", "d.req_temperaturacoletaproduto");
		campos.put("numeroLoteProdutoRequisicao", "d.req_numeroloteproduto");
		campos.put("dataValidadeProdutoRequisicao", "d.req_datavalidade");
		campos.put("marcaProdutoRequisicao", "d.req_marcaproduto");
		campos.put("dataColetaProdutoRequisicao", "d.req_datacoletaproduto");
		campos.put("horaColetaProdutoRequisicao", "d.req_horacoletaproduto");
		campos.put("lacreProdutoRequisicao", "d.req_lacreproduto");
		campos.put("lacreContraProvaProdutoRequisicao", "d.req_lacreprodutocontra");
		campos.put("lacreContraProvaEmpresaProdutoRequisicao", "d.req_lacreprodutocontraempresa");
		campos.put("documentoReferenciaProdutoRequisicao", "d.req_doctoreferenciaproduto");
		campos.put("temperaturaRecebimentoProdutoRequisicao", "d.req_temperaturarecebimento");
		campos.put("caracteristicasSanitariasProdutoRequisicao", "d.req_sanitariasproduto");
		campos.put("condicoesAmbientaisProdutoRequisicao", "d.req_condicoesambproduto");
		campos.put("procedimentoColetaProdutoRequisicao", "d.req_procedimentocoletaproduto");
		campos.put("tipoRecebimentoProdutoRequisicao", "d.req_tiporecebimentoproduto");
		campos.put("partidaProdutoRequisicao", "d.req_partidaproduto");
		campos.put("qtdeAmostrasProdutoRequisicao", "d.req_qtdeamostraproduto");
		campos.put("qtdeUnidadeProdutoRequisicao", "d.req_qtdeunidadeproduto");
		// Unit and packaging codes come from d, and their descriptions come from the joined
		// unidademedida and emb rows. A code with no matching row therefore shows the code with a
		// null description.
		campos.put("codigoUnidadeProdutoRequisicao", "d.unm_codigo");
		campos.put("descricaoUnidadeProdutoRequisicao", "unidademedida.unm_descricao");
		campos.put("codigoEmbalagemProdutoRequisicao", "d.emb_codigo");
		campos.put("descricaoEmbalagemProdutoRequisicao", "emb.emb_descricao");
		campos.put("anoPRPProdutoRequisicao", "d.req_anoprpproduto");
		campos.put("cicloPRPProdutoRequisicao", "d.req_cicloprpproduto");
		campos.put("amostraPRPProdutoRequisicao", "d.req_amostraprpproduto");
		campos.put("amostraSupervisaoPRPProdutoRequisicao", "d.req_amostrasupprpproduto");
		campos.put("horaInicioTurnoPRPProdutoRequisicao", "d.req_horainicioturnoprpproduto");
		campos.put("linhaPRPProdutoRequisicao", "d.req_linhaprpproduto");
		campos.put("volumeAbatePRPProdutoRequisicao", "d.req_volumeabateprpproduto");
		campos.put("turnoPRPProdutoRequisicao", "d.req_turnoprpproduto");
		campos.put("areaProdutoRequisicao", "d.req_areaproduto");
		// Names ending in an underscore read the patient contact chosen on the requisition
		// (pacientescontatos). The same names without the underscore read the responsible entity
		// ent.
		campos.put("nomeResponsavelRequisicao_", "paccontatos.pco_nome");
		campos.put("cargoResponsavelRequisicao_", "paccontatos.pco_cargo");
		campos.put("emailResponsavelRequisicao_", "paccontatos.pco_email");
		campos.put("foneResponsavelRequisicao_", "paccontatos.pco_fone");
		campos.put("nomeResponsavelRequisicao", "ent.ent_fantasia");
		campos.put("cargoResponsavelRequisicao", "ent.ent_cargo");
		campos.put("emailResponsavelRequisicao", "ent.ent_email");
		campos.put("foneResponsavelRequisicao", "ent.ent_fone");
		campos.put("dataRecebimentoProdutoRequisicao", "d.req_datarecebimentoproduto");
		campos.put("horaRecebimentoProdutoRequisicao", "d.req_horarecebimentoproduto");
		campos.put("localColetaProdutoRequisicao", "d.req_localcoletaproduto");
		campos.put("numeroSolicitacaoProdutoRequisicao", "d.req_nrsolicitacaoproduto");
		// pal and cpl are joined in LIGACOES only for branch type A. Outside that mode, the
		// product fields select empty literals instead of referring to aliases that are not
		// joined.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			campos.put("codigoProdutoAlimento", "pal.pal_codigo");
			campos.put("descricaoProdutoAlimento", "pal.pal_descricao");
			campos.put("codigoCategoriaProdutoAlimento", "cpl.cpl_codigo");
			campos.put("descricaoCategoriaProdutoAlimento", "cpl.cpl_descricao");
			campos.put("tipoSetor", "set.set_tipoalimentos");
			campos.put("ordemCompra", "d.req_ordemcompra");

			// The per-sector totals are selected empty here. imprimir computes them after reading
			// all rows and writes them to every line.
			campos.put("quantidadeTotalFisicoQuimico", "''");
			campos.put("valorTotalFisicoQuimico", "''");
			campos.put("quantidadeTotalMicrobiologia", "''");
			campos.put("valorTotalMicrobiologia", "''");
			campos.put("quantidadeTotalOutros", "''");
			campos.put("valorTotalOutros", "''");
			campos.put("quantidadeTotalCromatografia", "''");
			campos.put("valorTotalCromatografia", "''");
		} else {
			campos.put("codigoProdutoAlimento", "''");
			campos.put("descricaoProdutoAlimento", "''");
			campos.put("codigoCategoriaProdutoAlimento", "''");
			campos.put("descricaoCategoriaProdutoAlimento", "''");
		}
		campos.put("razaoSocialPaciente", "pac.pac_razaosocial");
		campos.put("cnpjPaciente", "pac.pac_cnpj");
		campos.put("inscricaoEstadualPaciente", "pac.pac_ie");
		campos.put("proprietarioPaciente", "pac.pac_proprietario");
		campos.put("sifPaciente", "pac.pac_sif");

		// The patient's company is the entity whose code is stored in d.ent_codempresa.
		campos.put("empresaPaciente", "entidadepaciente.ent_razaosocial");
		campos.put("codigoEmpresaPaciente", "entidadepaciente.ent_codigo");

		campos.put("enderecoCobrancaPaciente", "pac.pac_enderecocobranca");
		campos.put("numeroEnderecoCobrancaPaciente", "pac.pac_numeroenderecocobranca");
		campos.put("tipoLogradouroCobrancaPaciente", "pac.pac_tipologradouroendcobranca");
		campos.put("complementoCobrancaPaciente", "pac.pac_complementocobranca");
		campos.put("cepCobrancaPaciente", "pac.pac_cepcobranca");
		campos.put("foneCobrancaPaciente", "pac.pac_fonecobranca");
		campos.put("responsavelCobrancaPaciente", "pac.pac_responsavelcobranca");
		campos.put("codigoBairroCobrancaPaciente", "pac.bai_codigocobranca");
		campos.put("descricaoBairroCobrancaPaciente", "baicobranca.bai_descricao");
		campos.put("codigoCidadeCobrancaPaciente", "pac.cid_codigocobranca");
		campos.put("descricaoCidadeCobrancaPaciente", "cidcobranca.cid_nome");
		campos.put("estadoCidadeCobrancaPaciente", "cidcobranca.cid_uf");
		campos.put("fantasiaResponsavelRequisicao", "ent.ent_fantasia");
		campos.put("razaoSocialResponsavelRequisicao", "ent.ent_razaosocial");
		campos.put("cargoResponsavelRequisicao", "ent.ent_cargo");
		campos.put("rgResponsavelRequisicao", "ent.ent_rgie");
		campos.put("cpfResponsavelRequisicao", "ent.ent_cpfcnpj");

		// Each principal insurer field falls back to the billed insurer conv when no conprinc row
		// matches.
		campos.put("codigoConvenioPrincipal", "COALESCE(conprinc.con_codigo, conv.con_codigo)");
		campos.put("razaoConvenioPrincipal", "COALESCE(conprinc.con_razao, conv.con_razao)");
		campos.put("fantasiaConvenioPrincipal", "COALESCE(conprinc.con_fantasia, conv.con_fantasia)");
		campos.put("tipoLogradouroConvenioPrincipal", "COALESCE(conprinc.con_tipologradouroendereco, conv.con_tipologradouroendereco)");
		campos.put("numeroEnderecoConvenioPrincipal", "COALESCE(conprinc.con_numeroendereco, conv.con_numeroendereco)");
		campos.put("enderecoConvenioPrincipal", "COALESCE(conprinc.con_endereco, conv.con_endereco)");
		campos.put("complementoConvenioPrincipal", "COALESCE(conprinc.con_complemento, conv.con_complemento)");
		campos.put("cepConvenioPrincipal", "COALESCE(conprinc.con_cep, conv.con_cep)");
		campos.put("cnpjConvenioPrincipal", "COALESCE(conprinc.con_cnpjcpf, conv.con_cnpjcpf)");
		campos.put("inscricaoConvenioPrincipal", "COALESCE(conprinc.con_inscrest, conv.con_inscrest)");
		campos.put("enderecoCobrancaConvenioPrincipal", "COALESCE(conprinc.con_endcobranca, conv.con_endcobranca)");
		campos.put("numeroEnderecoCobrancaConvenioPrincipal", "COALESCE(conprinc.con_numeroendcobranca, conv.con_numeroendcobranca)");
		campos.put("tipoLogradouroCobrancaConvenioPrincipal", "COALESCE(conprinc.con_tipologradouroendcobranca, conv.con_tipologradouroendcobranca)");
		campos.put("complementoCobrancaConvenioPrincipal", "COALESCE(conprinc.con_complcobranca, conv.con_complcobranca)");
		campos.put("cepCobrancaConvenioPrincipal", "COALESCE(conprinc.con_cepcobranca, conv.con_cepcobranca)");
		campos.put("foneConvenioPrincipal", "COALESCE(conprinc.con_fone, conv.con_fone)");
		campos.put("email1ConvenioPrincipal", "COALESCE(conprinc.con_email1, conv.con_email1)");
		campos.put("email2ConvenioPrincipal", "COALESCE(conprinc.con_email2, conv.con_email2)");
		campos.put("siteConvenioPrincipal", "COALESCE(conprinc.con_site, conv.con_site)");

		// Always reads req_matricula, unlike matriculaRequisicao, which switches to the repasse
		// number.
		campos.put("matriculaConvenioPrincipal", "d.req_matricula");
		// Sort key for orders N and Z. For insurers with con_titdep 'T', the titular name is used
		// unless it is blank after trimming, otherwise the patient name. Example: a titular of
		// spaces becomes null through NULLIF(TRIM) and yields the patient name.
		campos.put("ordemPaciente",
				"CASE WHEN conv.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(d.req_titular), ''), pac.pac_nome) ELSE pac.pac_nome END");
		campos.put("ambExameAgrupado", "");
		// Collection date and collection time both map to exr_datamaterial, so both come from the
		// same timestamp.
		campos.put("dataColetaExameAgrupado", "exr.exr_datamaterial");
		campos.put("horaColetaExameAgrupado", "exr.exr_datamaterial");
		campos.put("usuarioColetaExameAgrupado", "exr.usr_codmaterial");
		campos.put("situacaoExameAgrupado", "exr.exr_situacao");
		campos.put("descricaoMetodoAgrupado", "met.met_descricao");
		campos.put("materialInformadoExameAgrupado", "exr.exr_descricaomaterial");
		campos.put("autorizacaoExameAgrupado", "exr.exr_codautorizacao");
		campos.put("dataColetaExame", "exr.exr_datamaterial");
		campos.put("horaColetaExame", "exr.exr_datamaterial");
		campos.put("situacaoExame", "exr.exr_situacao");
		campos.put("autorizacaoExame", "exr.exr_codautorizacao");
		campos.put("motivoPrazoCarenciaExame", "exr.exr_motivoprazo");
		campos.put("usuarioColetaExame", "exr.usr_codmaterial");
		campos.put("materialInformadoExame", "exr.exr_descricaomaterial");
		// ambExame is also listed as null among the required fields in imprimir, and the loop
		// fills it through Impressao.pegaAMB.
		campos.put("ambExame", "''");
		campos.put("dataColetaExameAgrupado", "exr.exr_datamaterial");
		campos.put("horaColetaExameAgrupado", "exr.exr_datamaterial");
		campos.put("situacaoExameAgrupado", "exr.exr_situacao");
		campos.put("autorizacaoExameAgrupado", "exr.exr_codautorizacao");
		campos.put("motivoPrazoCarenciaExameAgrupado", "exr.exr_motivoprazo");
		campos.put("usuarioColetaExameAgrupado", "exr.usr_codmaterial");
		campos.put("materialInformadoExameAgrupado", "exr.exr_descricaomaterial");
		campos.put("ambExameAgrupado", "''");
		// An exam's guide prefers the grouped-guide row exg over the exam's own guide number.
		campos.put("guiaExame", "COALESCE(exg.exg_guia, exr.exr_guia)");
		campos.put("ceiConvenio", "conv.con_cei");

		// Each question configured for the branch becomes a field selected as an empty literal.
		// The actual answers are parsed in imprimir from perguntasRequisicao.
		if (perguntasFilial.length > 0) {
			for (String s : perguntasFilial) {
				campos.put(s, "''");
			}
		}
		MAPA_TODOS_CAMPOS_DISPONIVEIS.putAll(campos);
		// Join order matters because a join can only refer to aliases declared before it: cidfil
		// needs g, prazo and met need emc, and pal needs cpl.
		StringBuilder buf = new StringBuilder();
		buf.append(" from fatura a ");
		// Every join is a left join, so a missing related row yields null columns. The where
		// clause in imprimir still drops rows with no requisition d, because the test
		// d.req_excluida = false fails on null.
		buf.append("left join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
		// c matches b on both the invoice (fil_codigo, fat_codigo) and the requisition
		// (fil_kodigo, req_codigo). This yields one row per billed exam of each invoice
		// requisition, and that row count is what grouping later merges.
		buf.append("left join faturaexamerequisicao c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo and b.fil_kodigo = c.fil_kodigo and b.req_codigo = c.req_codigo ");
		buf.append("left join requisicao d on b.fil_kodigo = d.fil_codigo and b.req_codigo = d.req_codigo ");

		// exr is the requisition's exam row, matched on the branch, requisition, exam and material
		// of c.
		buf.append(
				"left join examerequisicao exr on c.fil_kodigo = exr.fil_codigo and c.req_codigo = exr.req_codigo and c.exa_codigo = exr.exa_codigo and c.mco_codigo = exr.mco_codigo ");
		// exg also matches on the child exam and material, so each child line finds its own
		// grouped guide.
		buf.append("left join examerequisicaoguiaagrupada exg on c.fil_kodigo = exg.fil_codigo and c.req_codigo = exg.req_codigo and c.exa_codigo = exg.exa_codigo and "
				+ "c.mco_codigo = exg.mco_codigo and c.exa_codfilho = exg.exa_codfilho and c.mco_codfilho = exg.mco_codfilho ");
		// f is the branch of the invoice, and g is the branch of each line's requisition.
		buf.append("left join filiais_postocoleta f on a.fil_codigo = f.fil_codigo ");
		buf.append("left join filiais_postocoleta g on c.fil_kodigo = g.fil_codigo ");
		buf.append("left join cidades cidfil on g.fil_codigo = cidfil.fil_codigo and g.cid_codigo = cidfil.cid_codigo ");
		buf.append("left join bairro baifil on g.fil_codigo = baifil.fil_codigo and g.bai_codigo = baifil.bai_codigo ");
		buf.append("left join situacao sit on d.fil_codigo = sit.fil_codigo and d.sit_codigo = sit.sit_codigo ");
		buf.append("left join usuario usr on d.usr_codigo = usr.usr_codigo ");
		buf.append("left join usuario usrfatura on a.usr_codigo = usrfatura.usr_codigo ");
		buf.append("left join convenios conv on b.fil_codigo = conv.fil_codigo and b.con_codigo = conv.con_codigo ");
		buf.append("left join cidades cidcon on conv.fil_codigo = cidcon.fil_codigo and conv.cid_codigo = cidcon.cid_codigo ");
		buf.append("left join bairro baicon on conv.fil_codigo = baicon.fil_codigo and conv.bai_codigo = baicon.bai_codigo ");
		buf.append("left join cidades cidcobcon on conv.fil_codigo = cidcobcon.fil_codigo and conv.cid_codcobranca = cidcobcon.cid_codigo ");
		buf.append("left join bairro baicobcon on conv.fil_codigo = baicobcon.fil_codigo and conv.bai_codcobranca = baicobcon.bai_codigo ");
		buf.append("left join convenios convfat on a.fil_codigo = convfat.fil_codigo and a.con_codigo = convfat.con_codigo ");
		buf.append("left join cidades cidconfat on convfat.fil_codigo = cidconfat.fil_codigo and convfat.cid_codigo = cidconfat.cid_codigo ");
		buf.append("left join bairro baiconfat on convfat.fil_codigo = baiconfat.fil_codigo and convfat.bai_codigo = baiconfat.bai_codigo ");
		buf.append("left join cidades cidcobconfat on convfat.fil_codigo = cidcobconfat.fil_codigo and convfat.cid_codcobranca = cidcobconfat.cid_codigo ");
		buf.append("left join bairro baicobconfat on convfat.fil_codigo = baicobconfat.fil_codigo and convfat.bai_codcobranca = baicobconfat.bai_codigo ");
		// The doctor is matched on branch, council, CRM and state taken from the requisition.
		buf.append(
				"left join medico med on d.fil_codigo = med.fil_codigo and d.med_conselho = med.med_conselho and d.med_crm = med.med_crm and d.med_uf = med.med_uf ");
		buf.append("left join cidades cidmed on med.fil_codigo = cidmed.fil_codigo and med.cid_codigo = cidmed.cid_codigo ");
		buf.append("left join bairro baimed on med.fil_codigo = baimed.fil_codigo and med.bai_codigo = baimed.bai_codigo ");
		buf.append("left join destino des on d.fil_codigo = des.fil_codigo and d.des_codigo = des.des_codigo ");
		buf.append("left join alahospital ala on d.fil_codigo = ala.fil_codigo and d.ala_codigo = ala.ala_codigo ");
		buf.append("left join cidades ciddes on des.fil_codigo = ciddes.fil_codigo and des.cid_codigo = ciddes.cid_codigo ");
		buf.append("left join bairro baides on des.fil_codigo = baides.fil_codigo and des.bai_codigo = baides.bai_codigo ");
		buf.append("left join coletas col on d.fil_codigo = col.fil_codigo and d.col_codigo = col.col_codigo ");
		buf.append("left join cidades cidcol on col.fil_codigo = cidcol.fil_codigo and col.cid_codigo = cidcol.cid_codigo ");
		buf.append("left join unidadesaude uns on d.fil_codigo = uns.fil_codigo and d.uns_codigo = uns.uns_codigo ");
		buf.append("left join cidades ciduns on uns.fil_codigo = ciduns.fil_codigo and uns.cid_codigo = ciduns.cid_codigo ");
		buf.append("left join bairro baicol on col.fil_codigo = baicol.fil_codigo and col.bai_codigo = baicol.bai_codigo ");
		buf.append("left join paciente pac on d.fil_codigo = pac.fil_codigo and d.pac_codigo = pac.pac_codigo ");
		buf.append("left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
		buf.append("left join bairro baipac on pac.fil_codigo = baipac.fil_codigo and pac.bai_codigo = baipac.bai_codigo ");
		// Exam, material and exam-material rows are keyed by the child codes exa_codfilho and
		// mco_codfilho.
		buf.append("left join exames exm on c.fil_kodigo = exm.fil_codigo and c.exa_codfilho = exm.exa_codigo ");
		buf.append("left join materialcoleta mcol on c.fil_kodigo = mcol.fil_codigo and c.mco_codfilho = mcol.mco_codigo ");
		buf.append("left join examematcoleta emc on c.fil_kodigo = emc.fil_codigo and c.exa_codfilho = emc.exa_codigo and c.mco_codfilho = emc.mco_codigo ");
		buf.append("left join prazoentrega prazo on emc.fil_codigo = prazo.fil_codigo and emc.prz_codigo = prazo.prz_codigo ");
		buf.append("left join metodologia met on emc.fil_codigo = met.fil_codigo and emc.met_codigo = met.met_codigo ");
		buf.append("left join unidademedida on d.fil_codigo = unidademedida.fil_codigo and d.unm_codigo = unidademedida.unm_codigo ");
		buf.append(
				"left join pacientescontatos paccontatos on d.fil_codigo = paccontatos.fil_codigo and d.pac_codigo = paccontatos.pac_codigo and d.pco_codigo = paccontatos.pco_codigo ");
		buf.append("left join entidade ent on d.fil_codigo = ent.fil_codigo and d.ent_codigo = ent.ent_codigo ");
		buf.append("left join cidades cidcobranca on pac.fil_codigo = cidcobranca.fil_codigo and pac.cid_codigocobranca = cidcobranca.cid_codigo ");
		buf.append("left join bairro baicobranca on pac.fil_codigo = baicobranca.fil_codigo and pac.bai_codigocobranca = baicobranca.bai_codigo ");
		buf.append("left join embalagemproduto emb on d.fil_codigo = emb.fil_codigo and d.emb_codigo = emb.emb_codigo ");
		// Food-lab joins exist only for branch type A, matching the empty-literal expressions used
		// otherwise.
		if (isAlimentos()) {
			buf.append("left join categoriaprodutoalimentos cpl on d.fil_codigo = cpl.fil_codigo and d.cpl_codigo = cpl.cpl_codigo ");
			buf.append("left join produtoalimentos pal on d.fil_codigo = pal.fil_codigo and pal.pal_codigo = d.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
		}
		// imprimir checks the same parameter when adding the ese_default filter and the set_codigo
		// sort on exmsetor. Those clauses only work if this join was added at class load.
		if (ParametrosGerais.getOrdenarSetor()) {
			buf.append("left join examesetor exmsetor on exm.fil_codigo = exmsetor.fil_codigo and exm.exa_codigo = exmsetor.exa_codigo ");
		}
		// ese and set pick the exam's default sector. Its set_tipoalimentos feeds tipoSetor, the
		// per-sector totals and order S.
		buf.append(" left join examesetor ese on exm.fil_codigo = ese.fil_codigo and exm.exa_codigo = ese.exa_codigo and ese.ese_default = TRUE ");
		buf.append(" left join setores set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
		// conprinc is the insurer recorded on the requisition, as opposed to conv, the insurer it
		// is billed under.
		buf.append(" left join convenios \t     \tconprinc on d.fil_codigo = conprinc.fil_codigo and d.con_codigo      \t\t= conprinc.con_codigo ");
		buf.append(" left join conveniosrepasse\tcre \t\t on d.fil_codigo = cre.fil_codigo \t\t and conprinc.con_codigo \t= cre.con_codigo    \tand d.con_codigo = cre.con_codrepasse ");
		// entidadepaciente is the patient company recorded on the requisition; it is used by
		// empresaPaciente and by orders W and Z.
		buf.append(" left join entidade\tentidadepaciente \ton d.fil_codigo = entidadepaciente.fil_codigo and d.ent_codempresa \t= entidadepaciente.ent_codigo ");
		LIGACOES = buf.toString();
	}

	/**
	 * Returns the field names offered to layouts: CAMPOS plus the branch's current questions,
	 * sorted alphabetically. The questions are re-read on every call and stored back into the
	 * static perguntasFilial. When there are none, the sort is applied to the CAMPOS array itself.
	 */
	public static String[] getCampos() {
		String[] campos = CAMPOS;
		perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
		if (perguntasFilial.length > 0) {
			campos = ArraysUtil.concatenar(campos, perguntasFilial);
		}
		Arrays.sort(campos);
		return campos;
	}

	public static void imprimir(int codigoFatura, int convenio, boolean exibirModal) throws SQLException {
		// Prints without grouping exams by requisition.
		imprimir(codigoFatura, convenio, false, exibirModal);
	}

	private static boolean isAlimentos() {
		// Branch type A turns on the food-lab fields, joins, sort key and per-sector totals.
		return Variaveis.tipoFilialPadrao.equals("A");
	}

	/**
	 * Loads the insurer's layout, builds and runs the invoice query, fills a ModeloGridTable row
	 * by row and hands it to Gerador. With agruparExames, lines of the same requisition are
	 * merged; exibirModal is passed through to Gerador.executar. Nothing is printed and no message
	 * is shown when the invoice has no matching rows.
	 */
	public static void imprimir(int codigoFatura, int convenio, boolean agruparExames, boolean exibirModal) throws SQLException {
		String layoutRelatorio = getLayoutRelatorio(convenio);
		// An insurer without a stored layout gets a warning, and no query runs.
		if (Funcoes.textoVazio(layoutRelatorio)) {
			Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		// These fields are selected whatever the layout uses, because the loop reads them by name.
		// The AMB lookup needs the branch, exam, material, insurer and method codes; getUNCPMedico
		// needs the council, CRM and state; grouping needs codigoRequisicao; the sector totals
		// need tipoSetor; orders N and Z need ordemPaciente.
		HashMap<String, String> camposObrigatorios = new HashMap<String, String>();
		camposObrigatorios.put("tipoSetor", "set.set_tipoalimentos");
		camposObrigatorios.put("codigoFilialFaturada", "b.fil_kodigo");
		camposObrigatorios.put("codigoRequisicao", "d.req_codigo");
		camposObrigatorios.put("codigoExamePai", "c.exa_codigo");
		camposObrigatorios.put("codigoMaterialPai", "c.mco_codigo");
		camposObrigatorios.put("codigoExame", "c.exa_codfilho");
		camposObrigatorios.put("codigoMaterial", "mcol.mco_codigo");
		camposObrigatorios.put("codigoConvenio", "conv.con_codigo");
		camposObrigatorios.put("codigoMetodo", "met.met_codigo");

		// Selected as null so the columns exist; the loop fills contadorLinha and ambExame in
		// Java.
		camposObrigatorios.put("contadorLinha", "null");
		camposObrigatorios.put("ambExame", "null");

		camposObrigatorios.put("conselhoMedico", "med.med_conselho");
		camposObrigatorios.put("crmMedico", "med.med_crm");
		camposObrigatorios.put("estadoCrmMedico", "med.med_uf");
		camposObrigatorios.put("estadoCrmMedico", "med.med_uf");
		camposObrigatorios.put("perguntasRequisicao", "d.req_perguntas");
		camposObrigatorios.put("ordemPaciente", "CASE WHEN conv.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(d.req_titular), ''), pac.pac_nome) ELSE pac.pac_nome END");
		camposObrigatorios.put("cid10", " (select c10.c10_codigo from requisicaocid10 c10 where d.fil_codigo = c10.fil_codigo and d.req_codigo = c10.req_codigo limit 1) ");

		// Reduces the full map to the fields the layout refers to, together with the required
		// ones. The keys of the returned map become the model's columns.
		HashMap<String, String> camposUtilizados = Relatorio.getCamposBancoLayout(layoutRelatorio, MAPA_TODOS_CAMPOS_DISPONIVEIS, camposObrigatorios);

		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		// Relatorio.getFieldsSelect turns the chosen field map into the select list placed before
		// LIGACOES.
		buf.append(Relatorio.getFieldsSelect(camposUtilizados));
		buf.append(LIGACOES);
		// Restricts the query to the default branch and the given invoice, skips a cancelled
		// invoice and drops deleted requisitions.
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.fat_codigo = ").append(String.valueOf(codigoFatura));
		buf.append("   and a.fat_datacancelamento is null ");
		buf.append("   and d.req_excluida = false ");
		if (ParametrosGerais.getOrdenarSetor()) {
			buf.append(" and exmsetor.ese_default = true ");
		}
		// The order by is completed after the insurer's settings are read below.
		buf.append(" order by ");
		// st runs the insurer query and then the main query. st3 serves the nota fiscal lookups;
		// they are kept on a separate statement because a new query on st would close rs while it
		// is still being read.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		Conexao.getStatement();
		// Reads the insurer's settings: sort letter, copy count, electronic configuration text,
		// and whether question answers go on the invoice.
		StringBuilder sb = new StringBuilder();
		sb.append("select con_ordemfatura, con_viasfatura, con_faturaeletronica, con_respostafatura from convenios where fil_codigo = ");
		sb.append(Variaveis.filialPadrao);
		sb.append(" and con_codigo = ");
		sb.append(convenio);
		// rsOrdem is read fully before the main query runs on the same st, because executing a new
		// query on a Statement closes its previous ResultSet.
		ResultSet rsOrdem = Conexao.executeQuery(st, sb.toString());
		// Defaults used when the insurer row is missing: order by requisition, one copy, no
		// electronic configuration and no answers.
		String ordemFatura = "R";
		int qtdeCopias = 1;
		String xmlConfEletronico = null;
		Integer grade = 0;
		String uncpLaboratorio = null;
		String mesAnoConfEletronico = null;
		boolean considerarFatura = false;
		// Without an insurer row, the order by holds only conprinc.con_codigo and the exam keys.
		if (rsOrdem.next()) {
			xmlConfEletronico = rsOrdem.getString("con_faturaeletronica");
			considerarFatura = rsOrdem.getBoolean("con_respostafatura");
			ordemFatura = rsOrdem.getString("con_ordemfatura");
			// A null con_viasfatura gives one copy.
			qtdeCopias = DBUtil.campoNull(rsOrdem.getString("con_viasfatura")) ? 1 : rsOrdem.getInt("con_viasfatura");
			// For food labs, the destination description is the first sort key, ahead of the
			// chosen order.
			if (isAlimentos()) {
				buf.append(" des.des_descricao, ");
			}
			// Maps the sort letter to its keys. R or null sorts by requisition, D by requisition
			// date, F by billing date, N by ordemPaciente, G by guide, M by matricula, E by doctor
			// name, C by CRM, X by date then guide, T by destination, P by date then patient, A by
			// insurer then ward, W and Z by patient company, and S by sector type. Any other
			// letter adds no keys.
			if ((ordemFatura == null) || (ordemFatura.equals("R"))) {
				buf.append(" c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("D")) {
				buf.append(" d.req_data, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("F")) {
				buf.append(" d.req_dtfatura, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("N")) {
				buf.append(" ordemPaciente, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("G")) {
				buf.append(" d.req_guia, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("M")) {
				buf.append(" d.req_matricula, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("E")) {
				buf.append(" med.med_nome, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("C")) {
				buf.append(" med.med_crm, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("X")) {
				buf.append(" d.req_data, exr.exr_guia, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("T")) {
				buf.append(" d.des_codigo, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("P")) {
				buf.append(" d.req_data, pac.pac_nome, c.fil_kodigo, c.req_codigo, ");
			} else if (ordemFatura.equals("A")) {
				// Order A puts requisitions without a ward description first.
				buf.append(" conv.con_codigo, ala_descricao nulls first, c.req_codigo asc, ");
			} else if (ordemFatura.equals("W")) {
				buf.append(" entidadepaciente.ent_razaosocial, c.fil_codigo, c.req_codigo asc, ");
			} else if (ordemFatura.equals("Z")) {
				buf.append(" entidadepaciente.ent_razaosocial, ordemPaciente, c.fil_kodigo, c.req_codigo, ");
			} else if (isTipoSetorRequisicao(ordemFatura)) {
				buf.append(" set.set_tipoalimentos,  c.fil_kodigo, c.req_codigo, ");
			}
		}
		// Always appended. It also closes the key list, whose earlier entries all end with a
		// comma.
		buf.append(" conprinc.con_codigo ");

		// Exam order inside a requisition. ParametrosGerais.getOrdemComprovante() 'A' sorts by
		// exr_ordem. Otherwise the sector comes first when enabled, then 'C' sorts by exam and
		// material codes, or 'P' by the exam-material page and position.
		if (ParametrosGerais.getOrdemComprovante().equals("A")) {
			buf.append(" ,exr.exr_ordem, exr.exa_codigo, exr.mco_codigo ");
		} else {
			if (ParametrosGerais.getOrdenarSetor()) {
				buf.append(" ,exmsetor.set_codigo ");
			}
			if (ParametrosGerais.getOrdemComprovante().equals("C")) {
				buf.append(" ,exr.exa_codigo, exr.mco_codigo ");
			} else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
				buf.append(" ,emc.emc_pagina, emc.emc_ordem, exr.exa_codigo, exr.mco_codigo ");
			}
		}
		// Runs on st, which closes rsOrdem; it has already been read.
		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		String protocolo = "";
		String cnpjFilial = "";
		String cnpjFilialConectada = "";
		String razaoSocialFilialConectada = "";

		// Everything below runs only when the invoice has at least one row. The do/while loop
		// processes this first row before calling next again.
		if (rs.next()) {
			// Reset so that a doctor map left by a previous print does not apply to this invoice.
			listaUNCPMedicos = null;
			// The electronic configuration is tagged text read with StringUtil.getValor. Its
			// medicos tag holds medico entries, each with conselho, crm, uf and uncp.
			if (!Funcoes.textoVazio(xmlConfEletronico)) {
				String aux = StringUtil.getValor(xmlConfEletronico, "medicos");
				if (!Funcoes.textoVazio(aux)) {
					listaUNCPMedicos = new HashMap<MedicoVO, String>();
					String[] arrayMedicos = StringUtil.getValores(aux, "medico");
					for (int i = 0; i < arrayMedicos.length; i++) {
						String xmlMedico = arrayMedicos[i];
						String conselhoAux = StringUtil.getValor(xmlMedico, "conselho");
						String crmAux = StringUtil.getValor(xmlMedico, "crm");
						String ufAux = StringUtil.getValor(xmlMedico, "uf");
						String uncp = StringUtil.getValor(xmlMedico, "uncp");
						// Entries missing any of the four values, or with a non-numeric uncp, are
						// skipped. Example: an entry with uncp 123 stores the text UNCP123 for
						// that doctor.
						if ((!Funcoes.textoVazio(conselhoAux)) && (!Funcoes.textoVazio(crmAux)) && (!Funcoes.textoVazio(ufAux)) && (!Funcoes.textoVazio(uncp))) {
							if (Funcoes.isNumeric(uncp)) {
								MedicoVO medicoVO = new MedicoVO();
								medicoVO.setConselho(conselhoAux);
								medicoVO.setCrm(crmAux);
								medicoVO.setUf(ufAux);
								listaUNCPMedicos.put(medicoVO, "UNCP" + uncp);
							}
						}
					}
				}
				// If the query returns several rows, the loop keeps the values of the last one.
				ResultSet faturaEletronicaConvenioRS = buscaFaturaEletronicaDoConvenio(convenio);
				String xmlFatura = "";
				while (faturaEletronicaConvenioRS.next()) {
					xmlFatura = faturaEletronicaConvenioRS.getString("con_faturaeletronica");
					cnpjFilialConectada = faturaEletronicaConvenioRS.getString("fil_cnpj");
					razaoSocialFilialConectada = faturaEletronicaConvenioRS.getString("fil_razaosocial");
				}
				// protocolo and cnpjFilial decide what the cnpjFilial and razaoSocialFilial
				// columns show below.
				if (!Funcoes.textoVazio(xmlFatura)) {
					protocolo = StringUtil.getValor(xmlFatura, "protocolo");
					cnpjFilial = StringUtil.getValor(xmlFatura, "cnpjFilial");
				}
				String auxGrade = StringUtil.getValor(xmlConfEletronico, "grade");
				// grade stays 0 unless the tag holds a number.
				if ((!Funcoes.textoVazio(auxGrade)) && (Funcoes.isNumeric(auxGrade))) {
					grade = Integer.valueOf(Integer.parseInt(auxGrade));
				}
				// The configuration's codigoLocal becomes the uncpLaboratorio column.
				uncpLaboratorio = StringUtil.getValor(xmlConfEletronico, "codigoLocal");
				String auxMesReferencia = StringUtil.getValor(xmlConfEletronico, "mesReferencia");
				// The stored month is incremented by one, padded with '0' to two characters and
				// followed by anoReferencia; an empty tag gives 0. Example: mesReferencia 4 is
				// turned into 5 before padding.
				Integer mesReferencia = Funcoes.textoVazio(auxMesReferencia) ? 0 : Integer.parseInt(auxMesReferencia) + 1;
				mesAnoConfEletronico = StringUtil.preencheString("" + mesReferencia, 2, '0', 1) + StringUtil.getValor(xmlConfEletronico, "anoReferencia");
			}

			// The model's columns follow the key order of camposUtilizados, a HashMap. A field's
			// position is therefore known only through this array, and the setValueAt calls with
			// i1 rely on the model columns following it.
			String[] listaCamposUtilizados = new String[camposUtilizados.size()];
			Iterator it = camposUtilizados.keySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				listaCamposUtilizados[i] = it.next().toString();
				i++;
			}

			// Questions are re-read here. Those not already among the layout fields are appended
			// as extra columns; the query does not select them, so they are filled only from the
			// parsed answers.
			String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
			if (perguntasFilial.length > 0) {
				List<String> listaComparacao = Arrays.asList(listaCamposUtilizados);
				List<String> perguntasNaoEncontardas = new ArrayList<String>();
				for (String pergunta : perguntasFilial) {
					if (!listaComparacao.contains(pergunta)) {
						perguntasNaoEncontardas.add(pergunta);
					}
				}
				listaCamposUtilizados = ArraysUtil.concatenar(listaCamposUtilizados, perguntasNaoEncontardas.toArray(new String[] {}));
			}

			// Running counters for the sector totals. qtdeExames counts the rows already read and
			// drives the grade column: with a grade of 4, the row read after 120 earlier rows
			// shows 4 + 120 / 50 = 6.
			ModeloGridTable modeloDados = new ModeloGridTable(listaCamposUtilizados);
			int qtdeExames = 0;
			int qtdeMicrobiologica = 0;
			int qtdeFisicoQuimico = 0;
			int qtdeOutros = 0;
			int qtdeCromatografia = 0;
			BigDecimal totalMicrobiologica = BigDecimal.ZERO;
			BigDecimal totalFiscoQuimico = BigDecimal.ZERO;
			BigDecimal totalOutros = BigDecimal.ZERO;
			BigDecimal totalCromatografia = BigDecimal.ZERO;
			do {

				// Answers are parsed only when the branch has questions and the insurer has
				// con_respostafatura set. Otherwise the map stays empty and no answer is written.
				Map<String, Object> respostasRequisicao = new HashMap<String, Object>();
				if ((perguntasFilial.length > 0) && considerarFatura) {
					respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
				}
				// When grouping, searches for a line already holding this requisition code. -1
				// means none was found, and a new line is added. Without grouping the value stays
				// -1, so every result row gets its own line.
				int linhaRequisicaoAgrupada = -1;
				if (agruparExames) {
					// The requisition code is read through a lower-case label, which works because
					// JDBC column labels are matched case-insensitively.
					linhaRequisicaoAgrupada = modeloDados.localizar(modeloDados.findColumn("codigoRequisicao"), rs.getString("codigorequisicao"));
				}
				if ((linhaRequisicaoAgrupada < 0) || (!agruparExames)) {
					// The new line has one null cell per field.
					modeloDados.addLine(new Object[listaCamposUtilizados.length]);
				}
				int coluna;
				int linha;
				// For each field, the target row is the matched requisition line when grouping
				// found one, otherwise the line just added.
				for (int i1 = 0; i1 < listaCamposUtilizados.length; i1++) {
					// Set only when a new line was added. The value is the row count, a 1-based
					// line number, so the third line gets 3.
					if (listaCamposUtilizados[i1].equals("contadorLinha")) {
						if (linhaRequisicaoAgrupada < 0) {
							coluna = modeloDados.findColumn(listaCamposUtilizados[i1]);
							modeloDados.setValueAt(Integer.valueOf(modeloDados.getRowCount()),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, coluna);
						}
					} else if ((agruparExames) && (ArraysUtil.contem(COLUNAS_AGRUPADAS, listaCamposUtilizados[i1], true))) {
						// Grouped columns append the current value after a comma. Example: a
						// requisition with exams A and B ends with "A, B" in codigoExameAgrupado.
						// Other columns on a reused line are overwritten with the latest row's
						// values.
						String s = listaCamposUtilizados[i1];
						coluna = modeloDados.findColumn(s);
						String tmp = rs.getString(s);
						linha = linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1;
						if (coluna > -1) {
							String novoValor = modeloDados.getValueAt(linha, coluna) != null ? modeloDados.getValueAt(linha, coluna).toString() : "";
							if (!Funcoes.textoVazio(novoValor)) {
								novoValor = novoValor + ", " + tmp;
							} else {
								novoValor = tmp;
							}
							modeloDados.setValueAt(novoValor, linha, coluna);
						}
					} else if (achaColuna(rs, listaCamposUtilizados[i1])) {
						// The note number and issue date are queried on st3 for every row and
						// written at the field's index. Both are null when the invoice has no note
						// in the accepted situations.
						if (listaCamposUtilizados[i1].equalsIgnoreCase("numeroNotaFiscal")) {
							modeloDados.setValueAt(pegaNumeroNotaFiscal(st3, Variaveis.filialPadrao, String.valueOf(codigoFatura)),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("dataEmissaoNotaFiscal")) {
							modeloDados.setValueAt(pegaDataEmissaoNotaFiscal(st3, Variaveis.filialPadrao, String.valueOf(codigoFatura)),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if ((listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroCobrancaConvenioPrincipal"))
								|| (listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroConvenioPrincipal"))
								|| (listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroCobrancaPaciente"))
								|| (listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroPaciente"))
								|| (listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroConvenioFatura"))
								|| (listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroConvenio"))
								|| (listaCamposUtilizados[i1].equalsIgnoreCase("tipoLogradouroMedico"))) {
							// Stored address-type codes are replaced by their description through
							// Tipos.tipoLogradouroDescricao.
							modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(listaCamposUtilizados[i1])),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("ambExame")) {
							// The AMB code is looked up per exam from the branch, exam, material,
							// insurer and method codes, which is why those codes are among the
							// required fields.
							modeloDados.setValueAt(
									Impressao.pegaAMB(rs.getString("codigoFilialFaturada"), rs.getString("codigoExame"), rs.getString("codigoMaterial"),
											rs.getString("codigoConvenio"), rs.getString("codigoMetodo")),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if ((listaCamposUtilizados[i1].equalsIgnoreCase("uncpMedico")) && (listaUNCPMedicos != null)) {
							// Runs only when a doctor map exists. Otherwise uncpMedico reaches the
							// later branches and copies the empty literal from the query.
							modeloDados.setValueAt(getUNCPMedico(rs.getString("conselhoMedico"), rs.getString("crmMedico"), rs.getString("estadoCrmMedico")),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if ((listaCamposUtilizados[i1].equalsIgnoreCase("totalCHFatura")) || (listaCamposUtilizados[i1].equalsIgnoreCase("valorCHConvenio"))) {
							// Read as BigDecimal to keep the exact decimal values.
							modeloDados.setValueAt(rs.getBigDecimal(listaCamposUtilizados[i1]),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("grade")) {
							// a grade avança uma posição a cada 50 exames
							modeloDados.setValueAt(Integer.valueOf(grade.intValue() + qtdeExames / 50),
									linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("uncpLaboratorio")) {
							modeloDados.setValueAt(uncpLaboratorio, linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("mesAnoFaturamentoEletronico")) {
							// Null when the insurer has no electronic configuration.
							modeloDados.setValueAt(mesAnoConfEletronico, linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("cnpjfilial")) {
							// With a protocol configured, the CNPJ comes from the configuration
							// for IPERGS when it holds one, otherwise from the connected branch.
							// Without a protocol, the row's own value is kept.
							linha = linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1;
							coluna = i1;
							String cnpj = rs.getString("cnpjfilial");
							if (!Funcoes.textoVazio(protocolo)) {
								if ((!Funcoes.textoVazio(cnpjFilial)) && (protocolo.equalsIgnoreCase("IPERGS"))) {
									cnpj = cnpjFilial;
								} else {
									cnpj = cnpjFilialConectada;
								}
							}
							modeloDados.setValueAt(cnpj, linha, coluna);
						} else if (listaCamposUtilizados[i1].equalsIgnoreCase("razaosocialfilial")) {
							// For IPERGS, the connected branch's corporate name replaces that of
							// the requisition's branch.
							if ((!Funcoes.textoVazio(protocolo)) && (protocolo.equalsIgnoreCase("IPERGS"))) {
								modeloDados.setValueAt(razaoSocialFilialConectada, linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1,
										i1);
							} else {
								modeloDados.setValueAt(rs.getObject(listaCamposUtilizados[i1]), linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1,
										i1);
							}
						} else if ((listaCamposUtilizados[i1].equalsIgnoreCase("perguntasRequisicao")) && (!DBUtil.campoNull(rs.getString("perguntasRequisicao")))
								&& (!Funcoes.textoVazio(rs.getString("perguntasRequisicao")))
								&& (considerarFatura)) {// só adiciona as respostas quando marcado no convênio
							// Each answer is written to the model column named after its key, and
							// keys with no column are ignored. This branch does not write the
							// perguntasRequisicao cell itself.
							if (perguntasFilial.length > 0) {
								linha = linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1;
								for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
									if (modeloDados.findColumn(resposta.getKey()) >= 0) {
										modeloDados.setValueAt(resposta.getValue(), linha, modeloDados.findColumn(resposta.getKey()));
									}
								}
							}
						} else if ((perguntasFilial.length > 0) && (considerarFatura)) {
							// Fields named after an answer key are skipped. Otherwise the empty
							// literal selected for a question could overwrite an answer already
							// written by the perguntasRequisicao branch.
							String nomeCampo = listaCamposUtilizados[i1];
							List<String> camposPergunta = new ArrayList<String>();
							respostasRequisicao.forEach((k, v) -> camposPergunta.add(k));
							if (!camposPergunta.contains(nomeCampo)) {
								modeloDados.setValueAt(rs.getObject(listaCamposUtilizados[i1]),
										linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
							}

						} else {
							// Every other field is copied as read from the result set.
							modeloDados.setValueAt(rs.getObject(listaCamposUtilizados[i1]), linhaRequisicaoAgrupada > -1 ? linhaRequisicaoAgrupada : modeloDados.getRowCount() - 1, i1);
						}

					}
					// Sector totals apply only to branch type A with order S. Each row adds to the
					// total of its sector type, but only for the total fields the layout includes,
					// since the test is on the current field name. Values come from the valorexame
					// column.
					if (isOrdenaSetorAlimentos(ordemFatura)) {
						// The row's sector type is tested against the four EnumTipoRateio groups
						// in order, so a row counts in at most one of them.
						if (EnumTipoRateio.isMicrobiologico(rs.getString("tipoSetor"))) {
							if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalMicrobiologia"))
								qtdeMicrobiologica++;
							else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalMicrobiologia"))
								totalMicrobiologica = totalMicrobiologica.add(rs.getBigDecimal("valorexame"));
						} else if (EnumTipoRateio.isFisicoQuimico(rs.getString("tipoSetor"))) {
							if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalFisicoQuimico"))
								qtdeFisicoQuimico++;
							else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalFisicoQuimico"))
								totalFiscoQuimico = totalFiscoQuimico.add(rs.getBigDecimal("valorexame"));
						} else if (EnumTipoRateio.isOutros(rs.getString("tipoSetor"))) {
							if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalOutros"))
								qtdeOutros++;
							else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalOutros"))
								totalOutros = totalOutros.add(rs.getBigDecimal("valorexame"));
						} else if (EnumTipoRateio.isCromatografia(rs.getString("tipoSetor"))) {
							if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalCromatografia"))
								qtdeCromatografia++;
							else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalCromatografia"))
								totalCromatografia = totalCromatografia.add(rs.getBigDecimal("valorexame"));
						}
					}
				}
				// Incremented once per result row after all fields are handled, so grade sees only
				// the earlier rows.
				qtdeExames++;
			} while (rs.next());
			// After all rows are read, every line receives the same totals. Example: 3
			// microbiology and 2 physico-chemical exams put 3 and 2 on every line.
			if (isOrdenaSetorAlimentos(ordemFatura)) {
				String tipoRateio = "";
				for (int j = 0; j < modeloDados.getRowCount(); j++) {
					for (int i1 = 0; i1 < listaCamposUtilizados.length; i1++) {
						int numcampo = i1;
						if (listaCamposUtilizados[i1].equalsIgnoreCase("tipoSetor"))
							tipoRateio = (String) modeloDados.getValueAt(j, i1);
						if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalMicrobiologia"))
							modeloDados.setValueAt(qtdeMicrobiologica, j, i1);
						else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalMicrobiologia"))
							modeloDados.setValueAt(totalMicrobiologica, j, i1);
						if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalFisicoQuimico"))
							modeloDados.setValueAt(qtdeFisicoQuimico, j, i1);
						else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalFisicoQuimico"))
							modeloDados.setValueAt(totalFiscoQuimico, j, i1);
						if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalOutros"))
							modeloDados.setValueAt(qtdeOutros, j, i1);
						else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalOutros"))
							modeloDados.setValueAt(totalOutros, j, i1);
						if (listaCamposUtilizados[i1].equalsIgnoreCase("quantidadeTotalCromatografia"))
							modeloDados.setValueAt(qtdeCromatografia, j, i1);
						else if (listaCamposUtilizados[i1].equalsIgnoreCase("valorTotalCromatografia"))
							modeloDados.setValueAt(totalCromatografia, j, i1);
					}
				}
			}
			// Decimal places and rounding passed to Gerador match those written into the price
			// SQL.
			Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
			// The report opens in preview, with the insurer's copy count and the printer stored in
			// the local parameter impressoraFatura.
			gerador.setPreVisualizar(true);
			gerador.setCopias(qtdeCopias);
			gerador.setImpressora(ParametrosLocais.getParametro("impressoraFatura"));
			gerador.executar(layoutRelatorio, modeloDados, exibirModal);
		}
		// Reached whether or not rows were found, so rs and the statements opened at the start are
		// closed on both paths.
		rs.close();
		Conexao.fecharStatement(new Statement[] { st, st2, st3 });
	}

	/**
	 * True only for branch type A with order S.
	 */
	private static boolean isOrdenaSetorAlimentos(String ordemFatura) {
		return (isAlimentos()) && (isTipoSetorRequisicao(ordemFatura));
	}

	private static boolean isTipoSetorRequisicao(String ordemFatura) {
		return "S".equals(ordemFatura);
	}

	/**
	 * Reads the insurer's electronic configuration together with the CNPJ and corporate name of
	 * its branch. The caller iterates the returned ResultSet.
	 */
	private static ResultSet buscaFaturaEletronicaDoConvenio(int convenio) throws SQLException {
		StringBuilder faturaSQL = new StringBuilder();
		faturaSQL.append("select c.con_faturaeletronica , f.fil_cnpj, f.fil_razaosocial from convenios c ");
		faturaSQL.append("left join filiais_postocoleta f on c.fil_codigo = f.fil_codigo ");
		faturaSQL.append("where c.fil_codigo = ");
		faturaSQL.append(Variaveis.filialPadrao);
		faturaSQL.append(" and c.con_codigo = ");
		faturaSQL.append(convenio);
		Statement faturaSt = Conexao.getStatement();
		return Conexao.executeQuery(faturaSt, faturaSQL.toString());
	}

	/**
	 * Builds a MedicoVO from the row's council, CRM and state and compares it with each key
	 * through equals. Returns null when there is no map or no match.
	 */
	private static String getUNCPMedico(String conselho, String crm, String uf) {
		if (listaUNCPMedicos == null) {
			return null;
		}
		MedicoVO medicoAux = new MedicoVO();
		medicoAux.setConselho(conselho);
		medicoAux.setCrm(crm);
		medicoAux.setUf(uf);
		for (MedicoVO aux : listaUNCPMedicos.keySet()) {
			if (aux.equals(medicoAux)) {
				return listaUNCPMedicos.get(aux);
			}
		}
		return null;
	}

	/**
	 * Returns the layout name stored in con_modfatura, or null when the insurer row is missing or
	 * the value is blank. The statement is closed in finally even when the query throws.
	 */
	private static String getLayoutRelatorio(int codigoConvenio) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select con_modfatura ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and con_codigo = ").append(String.valueOf(codigoConvenio));
		Statement st = Conexao.getStatement();
		try {
			ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
			if ((rsLayout.next()) && (!Funcoes.textoVazio(rsLayout.getString("con_modfatura")))) {
				return rsLayout.getString("con_modfatura");
			}
			return null;
		} finally {
			Conexao.fecharStatement(new Statement[] { st });
		}
	}

	/**
	 * Returns true only when the insurer configuration has a faturamentoEletronico section whose
	 * ordenacaoTiss value equals TRUE, ignoring case. A null filial falls back to the default
	 * branch, and any missing level returns false.
	 */
	private static boolean getOrdenacaoTiss(Statement st, String filial, int convenio) throws SQLException {
		String filialAux = filial == null ? Variaveis.filialPadrao : filial;
		if (filialAux != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(" select con_faturaeletronica ");
			sb.append("   from convenios ");
			sb.append("  where fil_codigo = ").append(filialAux);
			sb.append("    and con_codigo = ").append(convenio);

			ResultSet rsFatura = Conexao.executeQuery(st, sb.toString());
			if (rsFatura.next()) {
				String eletronico = rsFatura.getString("con_faturaeletronica");
				if ((eletronico != null) && (!Funcoes.textoVazio(eletronico))) {
					String conf = StringUtil.getValor(eletronico, "faturamentoEletronico");
					if ((conf != null) && (!Funcoes.textoVazio(conf))) {
						conf = StringUtil.getValor(conf, "ordenacaoTiss");
						if ((conf != null) && (!Funcoes.textoVazio(conf))) {
							if (conf.toUpperCase().equalsIgnoreCase("TRUE")) {
								return true;
							}
						}
					}
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Reports whether the result set has a column with this name. findColumn throws for unknown
	 * names; the exception is caught and treated as an absent column.
	 */
	private static boolean achaColuna(ResultSet result, String coluna) {
		try {
			// findColumn returns a 1-based index, so any column that is found gives a value
			// greater than 0.
			if ((result != null) && (result.findColumn(coluna) > 0)) {
				return true;
			}
			return false;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Issue date of the invoice's nota fiscal. A note without an RPS number counts in situation A
	 * or I; a note with one counts only in A. The first matching row is used, and null is returned
	 * when none matches.
	 */
	private static Date pegaDataEmissaoNotaFiscal(Statement st, String filial, String fatura) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.nfi_dataemissao ");
		buf.append("   from notafiscal a ");
		buf.append("   left join faturanotafiscal notafatura on a.fil_codigo = notafatura.fil_codigo and a.nfi_codigo = notafatura.nfi_codigo ");
		// The situation letters are appended as separate strings, giving the list ('A','I').
		buf.append("  where ((a.nfi_numerorps IS NULL and a.nfi_situacao IN ('").append("A").append("','").append("I").append("')) ");
		buf.append("      or (a.nfi_numerorps IS NOT NULL and a.nfi_situacao = '").append("A").append("') ) ");
		buf.append("    and a.fil_codigo = ").append(filial);
		buf.append("    and notafatura.fat_codigo = ").append(fatura);
		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()) {
			return rs.getTimestamp("nfi_dataemissao");
		}
		return null;
	}

	/**
	 * Applies the same filter as pegaDataEmissaoNotaFiscal and returns the note number as a Long,
	 * or null when no note matches.
	 */
	private static Long pegaNumeroNotaFiscal(Statement st, String filial, String fatura) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.nfi_numero ");
		buf.append("   from notafiscal a ");
		buf.append("   left join faturanotafiscal notafatura on a.fil_codigo = notafatura.fil_codigo and a.nfi_codigo = notafatura.nfi_codigo ");
		buf.append("  where ((a.nfi_numerorps IS NULL and a.nfi_situacao in ('").append("A").append("','").append("I").append("')) ");
		buf.append("      or (a.nfi_numerorps IS NOT NULL and a.nfi_situacao = '").append("A").append("') ) ");
		buf.append(" and a.fil_codigo = ").append(filial);
		buf.append(" and notafatura.fat_codigo = ").append(fatura);
		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()) {
			// Reads the first column, nfi_numero. A SQL null there reads as 0, since getLong
			// returns 0 for null.
			return Long.valueOf(rs.getLong(1));
		}
		return null;
	}
}
