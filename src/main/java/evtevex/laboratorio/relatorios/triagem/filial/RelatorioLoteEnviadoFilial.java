/*
 * Report form that lists the exams of one shipment lot of the default branch and shows them as a
 * graphical report preview. The constructor sets up a lot filter limited to Variaveis.filialPadrao
 * and registers the form as its own print listener. When print is pressed, imprimirPressionado
 * checks that exactly one lot is selected, then fills a grid model through getModeloDados. It then
 * loads the report layout XML keyed by the access module code and runs Gerador in preview mode
 * inside panelCentro. One Statement serves both queries and is closed when printing ends.
 */
package evtevex.laboratorio.relatorios.triagem.filial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * @Descricao Relatorio dos exames de lote enviado pela Filial
 * 
 */

public class RelatorioLoteEnviadoFilial extends FrmRelPadrao implements
		ImprimirRelatorioListener {

	// Itens de filtro do relatorio
	private final String FILTRO_LOTE = "filtroLote";
	// Campos clausula SQL
	protected static final String[] campos = { "codigoRequisicao",
			"nomePaciente", "dataNascimentoPaciente", "sexoPaciente", "idadePaciente", "anoMesPaciente",
			"horaRequisicao", "conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "observacaoRequisicao",
			"codigoExame", "descricaoExame", "dataRequisicao", "codigoLote", "dataLote", "codigoConvenio",
			"descricaoConvenio", "codigoMaterialColetado", "descricaoMaterialColetado",
			"abreviaturaMaterialColetado", "situacaoExame", "codigoFilial", "descricaoFilial", "codigoFilialCodigoRequisicao",
			"codigoUsuarioTransExameSaida", "nomeUsuarioExameTranspSaida", "dataExameTranspSaida", "dataColetaExame",
			"usuarioLoteEnvio", "usuarioLoteRecebeu", "nomeUsuarioLoteTransSaida", "nomeUsuarioLoteTransRecebeu", "nomeSocialPaciente",
			"generoPaciente"};

	/**
	 * Construtor da Classe
	 */
	public RelatorioLoteEnviadoFilial() {
		// The base form is built first, then the description bar with its title, subtitle and
		// image is set on it.
		super();
		montaBarraDescricao("Relatório de Lote Enviado",
				"Listagem dos exames de lote enviado",
				"relatorios/rel_filial_lote.jpg");
		// Registering itself makes the base form call imprimirPressionado when the print button is
		// pressed.
		adicionaRelatorioListener(this);
		String sql = " select lfi_codigo, lfi_datahora from lotefilial";

		// The lot filter lists lotefilial rows of the default branch only. lfi_codigo is the first
		// column, so reading selection column 0 later yields lot codes.
		adicionaItemFiltro(FILTRO_LOTE, "Lote", sql, "fil_codigo = "
				+ Variaveis.filialPadrao, 1, new String[] {
				"lfi_codigo", "lfi_datahora" }, new String[] { "Código", "Data" },
				new int[] { 70, 0 }, new int[] { 0, 2 }, true);
		// The module codes come from the static methods below: 890200101 for configuration and
		// 890200100 for access.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		// The configurator receives the same names that form the columns of the grid model, so
		// layout fields must use these names.
		setCamposConfigurador(campos);
	}

	/**
	 * Every early return and the error path re-enable the print button. On the preview path it is
	 * re-enabled only by the close action set on the Gerador.
	 */
	@Override
	public void imprimirPressionado() {
		String[] lotes = getSelecionadosFiltro(FILTRO_LOTE, 0);
		// A null or empty selection stops before any database work.
		if(lotes == null || lotes.length == 0){
			Funcoes.mensagem(this, "Lote não selecionado", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		// getModeloDados accepts several lots, but only one lot may be selected here.
		if(lotes.length > 1){
			Funcoes.mensagem(this, "Apenas um lote pode ser selecionado", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		StringBuilder buf = new StringBuilder();
		// The same statement runs both the data query and the layout query, and the finally block
		// closes it.
		Statement st = Conexao.getStatement();
		try {

			ModeloGridTable modelo = getModeloDados(st, lotes);

			// An empty model skips the layout lookup and only shows a warning.
			if (modelo.getRowCount() > 0) {
				buf.delete(0, buf.length());
				// The layout is looked up by getModuloAcesso(), which the long value renders as
				// 890200100 with no leading zero.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				// No row means no layout is stored for this module code.
				if (rs.next()) {

					// Monta Relatório Grafico
					Gerador gerador = new Gerador(ParametrosLocais
							.getParametro("impressoraRelatorio")); // Construtor
																	// pede
																	// como
																	// parametro
																	// a
																	// impressora
																	// de
																	// relatorios
					gerador.setPai(panelCentro);
					// The preview opens at half zoom inside panelCentro instead of printing
					// straight away.
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview empties the panel and turns printing back on.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Variaveis escondidas no Layout Visual do Relatório
					Map<String, Object> var = new HashMap<String, Object>();
					// buf is reused to join the lots with ", ". With the single allowed lot "12"
					// the result is just "12", and it is passed to the layout as filtroLote.
					buf.delete(0, buf.length());
					if (lotes != null) {
						for (int i = 0; i < lotes.length; i++) {
							buf.append(lotes[i]);
							if (i < lotes.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_LOTE, buf.toString());

					// The layout XML, the grid rows and the variables go to the generator
					// together. revalidate lets the panel lay out the preview it added.
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();

				} else {
					Funcoes.mensagem(this,
							"Não há modelo configurado..",
							Funcoes.MENSAGEM_AVISO);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",
						Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

		} catch (Exception ex) {
			// Any exception from either query or the generator is shown with its stack trace.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex
					.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			Conexao.fecharStatement(st);
		}
		setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * <b>getModeloDados</b>
	 * 
	 * @param st
	 *            Statement
	 * @param lotes
	 *            String[]
	 * @return ModeloGridTable
	 */
	public ModeloGridTable getModeloDados(Statement st, String[] lotes) throws Exception {

		// Each row array is filled in campos order, which is the model's column order.
		ModeloGridTable modelo = new ModeloGridTable(campos);
		StringBuilder buf = new StringBuilder();

		buf.append("select ");
		// With guide grouping on, pegacodigomultiguiamae replaces the requisition code, and
		// distinct merges rows that become identical after that change.
		if(ParametrosGerais.isAgruparGuiasInterface()){
			buf.append(" distinct pegacodigomultiguiamae(a.fil_codigo, a.req_codigo) as codigoRequisicao ");
		}else{
			buf.append(" a.req_codigo as codigoRequisicao ");
		}
		// This is an empty placeholder column. Its real value is built in Java from the branch and
		// requisition codes.
		buf.append("  ,'' as codigoFilialCodigoRequisicao ");
		buf.append("  ,paciente.pac_nome as nomePaciente, paciente.pac_nomesocial as nomeSocialPaciente ");
		buf.append("  ,a.req_idade as idadePaciente ");
		buf.append("  ,a.req_anomes as anoMesPaciente ");
		buf.append("  ,c.exa_codigo as codigoExame ");
		buf.append("  ,c.exa_descricao as descricaoExame  ");
		buf.append("  ,paciente.pac_datanasc as dataNascimentoPaciente ");
		buf.append("  ,paciente.pac_sexo as sexoPaciente ");
		buf.append("  ,a.med_conselho as conselhoMedico ");
		buf.append("  ,a.med_crm as crmMedico ");
		buf.append("  ,a.med_uf as ufMedico ");
		buf.append("  ,medico.med_nome as nomeMedico ");
		buf.append("  ,a.req_obs as observacaoRequisicao ");
		buf.append("  ,a.req_hora as horaRequisicao ");
		buf.append("  ,coletado.mco_codigo as codigoMaterialColetado ");
		buf.append("  ,coletado.mco_descricao as descricaoMaterialColetado ");
		buf.append("  ,coletado.mco_abreviatura as abreviaturaMaterialColetado ");
		buf.append("  ,exr.exr_situacao as situacaoExame ");
		buf.append("  ,exr.exr_datamaterial as dataColetaExame ");
		buf.append("  ,l.lfi_codigo as codigoLote ");
		buf.append("  ,l.lfi_datahora as dataLote ");
		buf.append("  ,exr.exr_datatransportesaida as dataExameTranspSaida ");
		buf.append("  ,exr.usr_codtransportesaida as codigoUsuarioTransExameSaida ");
		buf.append("  ,usrenv.usr_nome as nomeUsuarioExameTranspSaida ");
		buf.append("  ,l.usr_codenviou as usuarioLoteEnvio ");
		buf.append("  ,l.usr_codrecebeu as usuarioLoteRecebeu ");
		buf.append("  ,usrloteenv.usr_nome as nomeUsuarioLoteTransSaida ");
		buf.append("  ,usrloterec.usr_nome as nomeUsuarioLoteTransRecebeu ");
		buf.append("  ,conv.con_codigo as codigoConvenio ");
		buf.append("  ,conv.con_razao as descricaoConvenio ");
		buf.append("  ,a.req_data as dataRequisicao ");
		buf.append("  ,lote.fil_codigo as codigoFilial ");
		buf.append("  ,fil.fil_descricao as descricaoFilial ");
		buf.append("\t,idg.ige_descricao as generoPaciente ");
		// The inner joins drop any exam that lacks a requisition, an agreement, a patient, an
		// exam, a material, a doctor or a branch row. The user joins are left joins, so a missing
		// user only leaves that name null.
		buf.append("  from lotefilialrequisicao lote ");
		buf.append("  join lotefilial l on lote.fil_codigo = l.fil_codigo and lote.lfi_codigo = l.lfi_codigo ");
		buf.append("  join requisicao a on lote.fil_codigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
		buf.append("  join convenios conv on a.fil_codigo = conv.fil_codigo and a.con_codigo = conv.con_codigo ");
		buf.append("  join lotefilialexamerequisicao b on lote.fil_codigo = b.fil_codigo and lote.req_codigo = b.req_codigo and lote.lfi_codigo = b.lfi_codigo ");
		buf.append("  join examerequisicao exr on b.fil_codigo = exr.fil_codigo and b.req_codigo = exr.req_codigo and b.exa_codigo = exr.exa_codigo and b.mco_codigo = exr.mco_codigo  ");
		buf.append("  left join usuario usrenv on exr.fil_codigo = usrenv.fil_codigo and exr.usr_codtransportesaida = usrenv.usr_codigo ");
		buf.append("  left join usuario usrloteenv on l.fil_codigo = usrloteenv.fil_codigo and l.usr_codenviou = usrloteenv.usr_codigo ");
		buf.append("  left join usuario usrloterec on l.fil_codigo = usrloterec.fil_codigo and l.usr_codrecebeu = usrloterec.usr_codigo ");
		buf.append("  join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo  ");
		buf.append("  join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo  ");
		buf.append("  join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
		buf.append("  join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo  ");
		buf.append("  join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
		buf.append("  join filiais_postocoleta fil on lote.fil_codigo = fil.fil_codigo ");
		// A patient with no gender is matched against code 0 through coalesce. If no such code
		// exists, generoPaciente is null.
		buf.append("\tleft join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
		buf.append("  where lote.fil_codigo = ").append(Variaveis.filialPadrao);
		// Lot codes are inserted into the SQL text as given, so {"5","7"} becomes in (5, 7).
		if (lotes != null) {
			
			buf.append(" and lote.lfi_codigo in (");
			for (int i = 0; i < lotes.length; i++) {
				buf.append(lotes[i]);
				if (i < lotes.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(") ");
			
		}
		// Deleted requisitions and deleted exams are left out. Rows are sorted by lot and then by
		// requisition code.
		buf.append(" and a.req_excluida = false and exr.exr_excluido = false ");
		buf.append(" order by l.lfi_codigo, codigoRequisicao ");

		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		if (rs.next()) {
			do {
				Object o[] = new Object[campos.length];
				for (int i = 0; i < campos.length; i++) {
					// This column joins the branch code and the requisition code, each padded by
					// Funcoes.preencheZero to the digit counts set in the general parameters.
					if (campos[i].equals("codigoFilialCodigoRequisicao")) {
						o[i] = Funcoes.preencheZero(rs.getInt("codigoFilial"),
								ParametrosGerais.getDigitosTuboFilial())
								+ Funcoes
										.preencheZero(
												rs
														.getInt("codigoRequisicao"),
												ParametrosGerais
														.getDigitosTuboRequisicao());
					} else if(campos[i].equalsIgnoreCase("codigoLote")){
						// The lot code is padded to 6 digits.
						o[i] = Funcoes.preencheZero( rs.getString("codigoLote"), 6);
					}  else if(campos[i].equalsIgnoreCase("anoMesPaciente")){
						// The age unit, sex and exam situation codes are converted by Tipos
						// helpers instead of being copied raw.
						o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
					}  else if(campos[i].equalsIgnoreCase("sexoPaciente")){
						o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
					} else if(campos[i].equalsIgnoreCase("situacaoExame")){
						o[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));						
					} else{
						// All other columns are read by their SQL alias, so each alias must match
						// its campos entry.
						o[i] = rs.getObject(campos[i]);
					}
				}
				modelo.addLine(o);
			} while (rs.next());
		}

		// An empty model is returned when no row matches, and the caller treats that as nothing to
		// print.
		return modelo;

	}

	/**
	 * @Descricao rotina que retorna o modelo do relatório cadastrado no banco
	 *            de dados
	 * 
	 * @param st
	 *            Statement
	 * @return String
	 * @throws Exception
	 */
	public String getXMLRelatorio(Statement st) throws Exception {
		// This runs the same layout lookup as imprimirPressionado, but returns an empty string
		// instead of warning when no layout is stored.
		StringBuilder buf = new StringBuilder(
				"select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(getModuloAcesso());
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if (rs.next()) {
			return rs.getString("rel_xml");
		} else {
			return "";
		}
	}

	/**
	 * <b>getModuloAcesso</b>
	 * 
	 * @return long
	 */
	public static long getModuloAcesso() {
		// The leading zero is lost when parsing, so the value is 890200100.
		return Long.parseLong("0890200100");
	}

	/**
	 * <b>getModuloConfigurar</b>
	 * 
	 * @return long
	 */
	public static long getModuloConfigurar() {
		// The parsed value is 890200101, one more than the access code.
		return Long.parseLong("0890200101");
	}

}
