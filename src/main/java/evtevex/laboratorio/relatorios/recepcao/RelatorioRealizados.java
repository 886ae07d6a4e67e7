/*
 * Builds and previews a laboratory report of exam counts and values over a date range, in one of
 * nine kinds chosen by the constructor's tipoRelatorio: realized or requested exams, either
 * overall or grouped by setor, convênio, médico or, for realized exams only, interface. The
 * constructor registers the filter widgets and the logical field list on the inherited
 * FrmRelPadrao form. Pressing print calls imprimirPressionado, which loads the stored XML layout
 * and asks Relatorio which logical fields that layout uses. It maps those fields to SQL
 * expressions from getCamposSelect and builds one aggregated query whose joins, filters, grouping
 * and ordering all branch on the report kind and the material-split check. The result rows fill a
 * ModeloGridTable that Gerador renders as a preview inside panelCentro; the split check also
 * switches the module codes used for layout lookup and permissions.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as its own print listener in the constructor, so the inherited form calls
 * imprimirPressionado when the user asks to print.
 */
public class RelatorioRealizados extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Plays two roles: it is the label appended to the order combo, and the value
	 * imprimirPressionado compares the selected combo text against. Changing the text changes both
	 * at once.
	 */
	private final String codigoAMB = "Código AMB";

	/**
	 * Order options, compared by position in imprimirPressionado. ordem[1] orders by the
	 * upper-cased ASCII exam description, ordem[2] orders by the quantidadeExames alias, and any
	 * other choice, including ordem[0], falls back to the exam code unless the AMB item is chosen.
	 */
	private final String ordem[] = {"Código", "Descrição", "Quantidade"};

	/**
	 * Keys under which the inherited form stores each filter widget. The constructor registers
	 * several filters with literal strings, which must stay equal to these constants for the
	 * getters to find them. The same keys name the parameters handed to the layout.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_ESTACAO = "filtroEstacao";
	private final String FILTRO_COLETA = "filtroColeta";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_GRUPO = "filtroGrupo";
	private final String FILTRO_MATERIAL = "filtroMaterial";
	private final String FILTRO_DESMEMBRAR_MATERIAL = "filtroDesmembrarMaterial";
	private final String FILTRO_TIPO_DATA = "filtroTipoData";
	private final String FILTRO_MOSTRAR_AMB = "filtroCodigoAMB";
	private final String FILTRO_INTERFACE = "filtroInterface";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_LAB_APOIO = "filtroLabApoio";

	/**
	 * Report kinds. The values are not grouped by family, so every branch compares against the
	 * named constant. Only TIPO_REALIZADOS_POR_INTERFACE joins the interface tables. An unknown
	 * value gets no title bar, and getModuloAcesso maps it to the same code as
	 * TIPO_SOLICITADOS_GERAL.
	 */
	public static final int TIPO_REALIZADOS_GERAL = 1;
	public static final int TIPO_REALIZADOS_COM_SETOR = 2;
	public static final int TIPO_REALIZADOS_COM_CONVENIO = 3;
	public static final int TIPO_REALIZADOS_COM_MEDICO = 7;
	public static final int TIPO_REALIZADOS_POR_INTERFACE = 9;
	public static final int TIPO_SOLICITADOS_GERAL = 4;
	public static final int TIPO_SOLICITADOS_COM_SETOR = 5;
	public static final int TIPO_SOLICITADOS_COM_CONVENIO = 6;
	public static final int TIPO_SOLICITADOS_COM_MEDICO = 8;
	/**
	 * The initializer is overwritten by the constructor; the anonymous check listeners read this
	 * field through getTipoRelatorio.
	 */
	private int tipoRelatorio = TIPO_REALIZADOS_GERAL;

	/**
	 * Selects which of the two module-code sets, plain or detailed, getModuloAcesso and
	 * getModuloConfigurar return.
	 */
	public static final int TIPO_NAO_DETALHAR = 0;
	public static final int TIPO_DETALHAR = 1;
	/**
	 * Read only in the constructor, where TIPO_DETALHAR adds the material-split check.
	 */
	private int acessoDesmembrar = TIPO_NAO_DETALHAR;

	/**
	 * Static, so every instance shares one list and each construction overwrites it. The
	 * constructor extends the list step by step and hands it to setCamposConfigurador as its last
	 * step.
	 */
	protected static String[] campos;

	/**
	 * Order matters here. The field list is completed, including the AMB field added further down,
	 * before setCamposConfigurador receives it. The checks must also exist before listeners can be
	 * attached to them.
	 */
	public RelatorioRealizados(int tipoRelatorio, int acessoDesmembrar) {
		setName("RelatorioRealizados");

		this.tipoRelatorio = tipoRelatorio;
		this.acessoDesmembrar = acessoDesmembrar;

		// Logical field names common to every kind, placed after the filial header fields.
		// getCamposSelect maps each name to an SQL expression.
		campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoExame", "descricaoExame", "valorExame", "valorTotalExame", "valorMaterial", "quantidadeExames", "valorCHOriginal", "valorCH", "codigoMaterial", "descricaoMaterial", "descricaoAbreviadaMaterial", "codigoGrupo", "descricaoGrupo", "valorLiquidoTotalExame", "valorCustoSimplesExameAgrupado", "valorCustoSimplesExame", "valorCustoSimplesExameAgrupadoAtual", "valorCustoSimplesExameAtual"});
		// Each branch sets the title bar and the picture for one kind. The grouped kinds also
		// append the logical fields of their grouping entity.
		if (this.tipoRelatorio == TIPO_REALIZADOS_GERAL) {
			montaBarraDescricao("Relatório de exames realizados", "Listagem das requisições realizadas no período", "relatorios/rel_ger_rec_exames_realizados.jpg");
		} else if (this.tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO) {
			montaBarraDescricao("Relatório de exames realizados por convênio", "Listagem das requisições realizadas no período por convênio", "relatorios/rel_ger_rec_exames_realizados_convenio.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio"});
		} else if (this.tipoRelatorio == TIPO_REALIZADOS_COM_SETOR) {
			montaBarraDescricao("Relatório de exames realizados por setor", "Listagem das requisições realizadas no período por setor", "relatorios/rel_ger_rec_exames_realizados_setor.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"codigoSetor", "descricaoSetor"});
		} else if (this.tipoRelatorio == TIPO_SOLICITADOS_GERAL) {
			montaBarraDescricao("Relatório de exames solicitados", "Listagem das requisições solicitadas no período", "relatorios/rel_gerencia_exames_solicitados.jpg");
		} else if (this.tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
			montaBarraDescricao("Relatório de exames solicitados por convênio", "Listagem das requisições solicitadas no período por convênio", "relatorios/rel_gerencia_exames_solicitados_convenio.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio"});
		} else if (this.tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
			montaBarraDescricao("Relatório de exames solicitados por setor", "Listagem das requisições solicitadas no período por setor", "relatorios/rel_gerencia_exames_solicitados_setor.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"codigoSetor", "descricaoSetor"});
		} else if (this.tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
			montaBarraDescricao("Relatório de exames solicitados por médico", "Listagem das requisições solicitadas no período por médico", "relatorios/rel_gerencia_exames_solicitados_medico.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "codigoAuxMed"});
		} else if (this.tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO) {
			montaBarraDescricao("Relatório de exames realizados por médico", "Listagem das requisições realizadas no período por médico", "relatorios/rel_ger_rec_exames_realizados_medico.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "codigoAuxMed"});
		} else if (this.tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
			montaBarraDescricao("Relatório de exames realizados por interface", "Listagem dos exames realizadas no período por interface", "relatorios/rel_ger_rec_exames_realizados_interface.jpg");
			campos = ArraysUtil.concatenar(campos, new String[]{"codigoInterface", "descricaoInterface"});
		}

		// Without this registration the print button would never reach imprimirPressionado.
		adicionaRelatorioListener(this);

		// The filial lookup has an empty restriction, so it lists every branch. The other lookups
		// below are restricted to Variaveis.filialPadrao, and that value is read once here when
		// the form opens.
		adicionaItemFiltro("filtroFilial", "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro("filtroConvenio", "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
		adicionaItemFiltro("filtroSetor", "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro("filtroEstacao", "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro("filtroColeta", "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro("filtroExame", "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro("filtroMaterial", "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro("filtroGrupo", "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"grp_codigo", "grp_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		// The advanced médico filter keeps four columns per selection. imprimirPressionado reads
		// indexes 0, 1 and 2 of it as parallel arrays of conselho, crm and uf.
		adicionaItemFiltroAvancado("filtroMedico", "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
		// The interface filter widget exists only for the interface kind.
		if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
			adicionaItemFiltro("filtroInterface", "Interface", "interface", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"int_codigo", "int_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		}
		adicionaItemFiltro("filtroDestino", "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Destino"}, new int[]{70, 0});

		adicionaItemFiltro("filtroLabApoio", "Lab. Apoio", "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"lae_codigo", "lae_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		// At least one of these two dates must be valid before printing is allowed; any valid date
		// is applied as an inclusive bound.
		adicionaFiltroData("filtroDataInicial", "Data inicial:");
		adicionaFiltroData("filtroDataFinal", "Data final:");
		// The returned combo reference is kept so the AMB option can be appended to it further
		// down.
		JComboBox comboOrdem = adicionaRetornaFiltroCombo("ordemRelatorio", "Ordem:", ordem, 0);
		// Adds the material-split check only when the form was built with TIPO_DETALHAR.
		if (this.acessoDesmembrar == TIPO_DETALHAR) {
			adicionaFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL, "Desmembrar por Material", false);
		}
		// The final clause reduces to the general kind, so the result-date check appears for the
		// realized general, convênio, médico and setor kinds. getCampoData reads it to choose
		// which date column to filter on.
		if (this.tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO || this.tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO || this.tipoRelatorio == TIPO_REALIZADOS_COM_SETOR || (this.tipoRelatorio == TIPO_REALIZADOS_GERAL && this.tipoRelatorio != TIPO_REALIZADOS_POR_INTERFACE)) {
			adicionaRetornaFiltroCheck(FILTRO_TIPO_DATA, "Filtrar por data de resultado", false);
		}
		// Both stay null unless their branch adds the widget. Listeners are attached further down
		// only to the ones that are not null.
		JCheckBox checkDesmembrar = null;
		JCheckBox checkMostrarDesmembrados = null;
		// The split check appears here only when the user holds the detailed access code of this
		// kind.
		if (Acesso.getAcesso(getModuloAcesso(this.tipoRelatorio, TIPO_DETALHAR))) {
			checkDesmembrar = adicionaRetornaFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL, "Desmembrar por Material", false);
		}
		// The kinds listed here get AMB support. The AMB item is appended at the end of the combo,
		// a show-AMB check is added, and codigoAMB joins the field list before
		// setCamposConfigurador runs. The split check is added again with a label that depends on
		// the kind.
		if (this.tipoRelatorio == TIPO_REALIZADOS_GERAL || this.tipoRelatorio == TIPO_SOLICITADOS_GERAL || tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE || this.tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO || this.tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
			comboOrdem.insertItemAt(codigoAMB, comboOrdem.getItemCount());
			adicionaFiltroCheck(FILTRO_MOSTRAR_AMB, "Mostrar código AMB", false);
			campos = ArraysUtil.concatenar(campos, new String[]{"codigoAMB"});
			String textoCheck = tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE ? "Somente desmembrados" : "Mostrar material";
			checkMostrarDesmembrados = adicionaRetornaFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL, textoCheck, false);
		}
		if (checkMostrarDesmembrados != null) {
			// Ticking the check switches the form to the detailed pair of module codes, and
			// unticking it returns to the plain pair. getLayoutRelatorio reads the check itself,
			// so the stored layout follows the same choice.
			checkMostrarDesmembrados.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (((JCheckBox) e.getSource()).isSelected()) {
						setModuloConfigurar(getModuloConfigurar(getTipoRelatorio(), TIPO_DETALHAR));
						setModuloAcesso(getModuloAcesso(getTipoRelatorio(), TIPO_DETALHAR));
					} else {
						setModuloConfigurar(getModuloConfigurar(getTipoRelatorio(), TIPO_NAO_DETALHAR));
						setModuloAcesso(getModuloAcesso(getTipoRelatorio(), TIPO_NAO_DETALHAR));
					}
				}
			});
		}
		// Same switching as the listener above, applied to the check that was added only with
		// detailed access.
		if (checkDesmembrar != null) {
			checkDesmembrar.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (((JCheckBox) e.getSource()).isSelected()) {
						setModuloConfigurar(getModuloConfigurar(getTipoRelatorio(), TIPO_DETALHAR));
						setModuloAcesso(getModuloAcesso(getTipoRelatorio(), TIPO_DETALHAR));
					} else {
						setModuloConfigurar(getModuloConfigurar(getTipoRelatorio(), TIPO_NAO_DETALHAR));
						setModuloAcesso(getModuloAcesso(getTipoRelatorio(), TIPO_NAO_DETALHAR));
					}
				}
			});
		}
		// Starts on the plain module codes, which matches every split check being created
		// unticked.
		setModuloConfigurar(getModuloConfigurar(this.tipoRelatorio, TIPO_NAO_DETALHAR));
		setModuloAcesso(getModuloAcesso(this.tipoRelatorio, TIPO_NAO_DETALHAR));
		setCamposConfigurador(campos);
	}

	/**
	 * Returns the full catalogue of logical field names mapped to SQL expressions. The map is a
	 * LinkedHashMap, so entries keep the order they were put in. Relatorio.getCamposBancoLayout
	 * later keeps only the fields the layout uses. The catalogue depends on the current check
	 * states, so it has to be rebuilt at each print.
	 */
	private HashMap<String, String> getCamposSelect() {
		LinkedHashMap<String, String> mapaTodosCampos = new LinkedHashMap<String, String>();
		// When split, quantidadeExames counts the concatenation of exam code and material code. In
		// SQL, || with a NULL operand yields NULL and count skips NULLs, so rows that found no
		// material in h are not counted. The general branch and the final else produce the same
		// expressions.
		if (tipoRelatorio == TIPO_REALIZADOS_GERAL || tipoRelatorio == TIPO_SOLICITADOS_GERAL) {
			if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
				mapaTodosCampos.put("quantidadeExames", "count(a.exa_codigo||h.mco_codigo)");
			} else {
				mapaTodosCampos.put("quantidadeExames", "count(a.exa_codigo)");
			}
		} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
			mapaTodosCampos.put("quantidadeExames", "count(intexr.exa_kodigo || intexr.mco_codigo)");
		} else {
			if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
				mapaTodosCampos.put("quantidadeExames", "count(a.exa_codigo||h.mco_codigo)");
			} else {
				mapaTodosCampos.put("quantidadeExames", "count(a.exa_codigo)");
			}
		}
		// In interface split mode, the pricing function receives the exam code and material from
		// intexr. valorExame and valorTotalExame differ only in the third boolean argument.
		// Decimal places, the rounding mode's ordinal and the methodology flag are read from
		// ParametrosGerais and spliced in as literals each time this map is built.
		if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
			mapaTodosCampos.put("valorExame", "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, intexr.exa_kodigo, intexr.mco_codigo, "
							+ "true, false, false, "
							+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
							+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
							+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
							+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
							+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
							+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
							+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo))");
			mapaTodosCampos.put("valorTotalExame", "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, intexr.exa_kodigo, intexr.mco_codigo, "
							+ "true, false, true, "
							+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
							+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
							+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
							+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
							+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
							+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
							+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo))");
			// The net total applies the requisition discount as a factor of (100 -
			// req_desconto)/100 and rounds each exam to the configured number of decimal places
			// before summing. This branch does not subtract req_acrescimo, unlike the other
			// branch.
			mapaTodosCampos.put("valorLiquidoTotalExame", "sum(round(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, intexr.exa_kodigo, intexr.mco_codigo, "
							+ "true, false, false, "
							+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
							+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
							+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
							+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
							+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
							+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
							+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo) * ((100 - b.req_desconto)/100), "
							+ ParametrosGerais.getCasasPrecoExame() + "))");
			// valorCHOriginal sums the stored CH value, while valorCH recomputes it per exam
			// through calculachexamerequisicao.
			mapaTodosCampos.put("valorCHOriginal", "sum(a.exr_vlrchexame)");
			mapaTodosCampos.put("valorCH", "sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, intexr.exa_kodigo, intexr.mco_codigo))");
			mapaTodosCampos.put("valorMaterial", "sum(a.exr_vlrmaterial)");
			mapaTodosCampos.put("valorCustoSimplesExameAgrupado", "sum(COALESCE(a.exr_custosimples, 0.0))");
		} else {
			mapaTodosCampos.put("valorExame", "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, "
							+ "true, false, false, "
							+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
							+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
							+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
							+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
							+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
							+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
							+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo))");
			mapaTodosCampos.put("valorTotalExame", "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, "
							+ "true, false, true, "
							+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
							+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
							+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
							+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
							+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
							+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
							+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo))");
			// Here the factor nets the surcharge against the discount. For example, a discount of
			// 10 and a surcharge of 4 give (100 - (10 - 4))/100, which is a factor of 94/100.
			mapaTodosCampos.put("valorLiquidoTotalExame", "sum(round(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, "
							+ "true, false, false, "
							+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
							+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
							+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
							+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
							+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
							+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
							+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo) * ((100 - (b.req_desconto - b.req_acrescimo))/100), "
							+ ParametrosGerais.getCasasPrecoExame() + "))");
			mapaTodosCampos.put("valorCHOriginal", "sum(a.exr_vlrchexame)");
			mapaTodosCampos.put("valorCH", "sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo))");
			mapaTodosCampos.put("valorMaterial", "sum(a.exr_vlrmaterial)");
			mapaTodosCampos.put("valorCustoSimplesExameAgrupado", "sum(COALESCE(a.exr_custosimples, 0.0))");
		}
		// In interface split mode the exam code comes from intexr. Its description is fetched by a
		// subquery on exames, limited to one row.
		if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
			mapaTodosCampos.put("codigoExame", "intexr.exa_kodigo");
			mapaTodosCampos.put("descricaoExame", "(select distinct(exa_descricao) from exames where exa_codigo = intexr.exa_kodigo limit 1)");
		} else {
			mapaTodosCampos.put("codigoExame", "a.exa_codigo");
			mapaTodosCampos.put("descricaoExame", "c.exa_descricao");
		}
		// Always mapped, because ordering by description needs this expression in the select list
		// (see imprimirPressionado).
		mapaTodosCampos.put("descricaoExameAscii", "UPPER(TO_ASCII(c.exa_descricao))");

		// Material fields exist only when split. Group fields are also skipped for the interface
		// kind, because the group tables g and i are not joined in interface split mode.
		if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
			mapaTodosCampos.put("codigoMaterial", "h.mco_codigo");
			mapaTodosCampos.put("descricaoMaterial", "h.mco_descricao");
			mapaTodosCampos.put("descricaoAbreviadaMaterial", "h.mco_abreviatura");
			if (tipoRelatorio != TIPO_REALIZADOS_POR_INTERFACE) {
				mapaTodosCampos.put("codigoGrupo", "i.grp_codigo");
				mapaTodosCampos.put("descricaoGrupo", "i.grp_descricao");
			}
		}

		// With methodology pricing, a methodology AMB code that is blank or empty after TRIM
		// becomes NULL through NULLIF, so COALESCE falls back to the price table's code. This
		// expression must match the dtm/dtp joins and the group by added in imprimirPressionado.
		if (getFiltroCheck(FILTRO_MOSTRAR_AMB)) {
			if (ParametrosGerais.getPrecoMetodologia()) {
				mapaTodosCampos.put("codigoAMB", "COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb)");
			} else {
				mapaTodosCampos.put("codigoAMB", "dtp.dtp_codamb");
			}
		}

		// Fields of the grouping entity. The group-by additions in imprimirPressionado list the
		// same columns, and they must stay in step with these.
		if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO || tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
			mapaTodosCampos.put("fantasiaConvenio", "d.con_fantasia");
			mapaTodosCampos.put("codigoConvenio", "d.con_codigo");
			mapaTodosCampos.put("razaoSocialConvenio", "d.con_razao");
		} else if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR || tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
			mapaTodosCampos.put("codigoSetor", "e.set_codigo");
			mapaTodosCampos.put("descricaoSetor", "f.set_descricao");
		} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO || tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
			mapaTodosCampos.put("conselhoMedico", "b.med_conselho");
			mapaTodosCampos.put("crmMedico", "b.med_crm");
			mapaTodosCampos.put("ufMedico", "b.med_uf");
			mapaTodosCampos.put("nomeMedico", "med.med_nome");
			mapaTodosCampos.put("nomeMedicoAscii", "UPPER(TO_ASCII(med.med_nome))");
			mapaTodosCampos.put("codigoAuxMed", "b.med_conselho||b.med_crm||b.med_uf");
		} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
			mapaTodosCampos.put("codigoInterface", "coalesce(it.int_codigo,0)");
			mapaTodosCampos.put("descricaoInterface", "it.int_descricao");
		}

		// Filial header fields are mapped only when zero or one filial is selected. In that same
		// case imprimirPressionado adds the filial, cidade and bairro joins and group-by columns.
		if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
			mapaTodosCampos.putAll(Constantes.MAPA_SELECT_FILIAL);
		}
		
		// Both cost views are always mapped: a's stored simple cost, and the current cost from
		// examematcoleta (emc), summed and averaged.
		mapaTodosCampos.put("valorCustoSimplesExame", "avg(COALESCE(a.exr_custosimples,0.0))");
		mapaTodosCampos.put("valorCustoSimplesExameAgrupadoAtual", "SUM(COALESCE(emc.emc_custosimples,0.0))");
		mapaTodosCampos.put("valorCustoSimplesExameAtual", "avg(COALESCE(emc.emc_custosimples,0.0))");

		return mapaTodosCampos;
	}

	/**
	 * Fetches the stored layout XML from relatoriosistema, keyed by the module access code.
	 * Returns null when no row matches, or after showing an error message when the query throws.
	 * Uses the caller's statement, which it does not close.
	 */
	private String getLayoutRelatorio(Statement st) {
		StringBuilder buf = new StringBuilder();
		try {
			buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
			// Outside the interface kind, the split check chooses between the detailed and the
			// plain layout. The interface kind always uses the plain layout code.
			if (tipoRelatorio != TIPO_REALIZADOS_POR_INTERFACE) {
				buf.append(getModuloAcesso(tipoRelatorio, getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL) ? TIPO_DETALHAR : TIPO_NAO_DETALHAR));
			} else {
				buf.append(getModuloAcesso(tipoRelatorio, TIPO_NAO_DETALHAR));
			}
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (!rs.next()) {
				return null;
			}
			return rs.getString("rel_xml");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar o layout do relatório.\n" + e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	/**
	 * Validates the filters, loads the layout, and narrows the field catalogue to what the layout
	 * uses. It then builds the select, joins, where, group by and order by, fills the grid model,
	 * and opens a preview. bufWhere is kept separate from the main query so the totals query can
	 * reuse it.
	 */
	@Override
	public void imprimirPressionado() {
		// The field catalogue is built before validation, from the check states current at the
		// moment print is pressed.
		HashMap<String, String> mapaTodosCampos = getCamposSelect();
		HashMap<String, String> mapaCamposObrigatorios = getCamposObrigatorios();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		// Rejects the request only when neither date is valid, so a final date on its own passes
		// this check.
		if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && !Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
			Funcoes.mensagem(this, "Informe ao menos a data inicial.", Funcoes.MENSAGEM_AVISO);
			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
			return;
		} else if (getFiltroCombo(FILTRO_ORDEM).equals(codigoAMB) && !getFiltroCheck(FILTRO_MOSTRAR_AMB)) {
			Funcoes.mensagem(this, "O filtro \"Mostrar código AMB\" deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
			return;
		}

		try {
			StringBuilder buf = new StringBuilder();
			// An empty or missing layout ends the print quietly, after re-enabling the button and
			// closing both statements.
			String layoutRelatorio = getLayoutRelatorio(st);

			String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);

			if (Funcoes.textoVazio(layoutRelatorio)) {
				habilitaBotaoImprimir(true);
				Conexao.fecharStatement(st);
				Conexao.fecharStatement(st2);
				setCursor(Cursor.getDefaultCursor());
				return;
			}

			// The returned map is later looked up with lowercase keys, as the checks and removals
			// below show.
			HashMap<String, String> camposUtilizados = Relatorio.getCamposBancoLayout(layoutRelatorio, mapaTodosCampos, mapaCamposObrigatorios);
			// With SELECT DISTINCT, PostgreSQL requires every ORDER BY expression to appear in the
			// select list. Ordering by description therefore forces the ASCII description field
			// into the select even when the layout does not use it.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]) && !camposUtilizados.containsKey("descricaoExameAscii".toLowerCase())) {
				camposUtilizados.put("descricaoExameAscii".toLowerCase(), "UPPER(TO_ASCII(c.exa_descricao))");
			}

			buf.append("select ");
			// DISTINCT is added only when the split check is off.
			if (!getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
				buf.append(" distinct ");
			}

			// Without a group filter, the non-interface branch does not join g and i. The group
			// fields are dropped here so the select does not refer to those missing aliases.
			if (grupos == null && camposUtilizados != null) {
				camposUtilizados.remove("codigogrupo");
				camposUtilizados.remove("descricaogrupo");
			}

			buf.append(Relatorio.getFieldsSelect(camposUtilizados));
			// These joins are shared by every kind. lote matches only lots that were not reversed,
			// because ler_datahoraestorno must be null.
			buf.append(" from examerequisicao a ");
			buf.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			buf.append(" left join examematcoleta  emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
			buf.append(" left join destino des on b.fil_codigo = des.fil_codigo and b.des_codigo = des.des_codigo ");
			buf.append(" left join loteexternoexamerequisicao lote on a.fil_codigo = lote.fil_codigo and a.req_codigo = lote.req_codigo and a.exa_codigo = lote.exa_codigo and lote.ler_datahoraestorno is null");
			// The interface kind uses an inner join with the interface link tables, restricted to
			// situation code 8, so exams without a matching link drop out of the report. In split
			// mode the split table is matched on exam and material, and interface is joined with a
			// left join.
			if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" join interfaceexamerequisicaodesm intexr on a.fil_codigo = intexr.fil_codigo ");
					buf.append("  and a.req_codigo = intexr.req_codigo ");
					buf.append("  and a.exa_codigo = intexr.exa_codigo ");
					buf.append("  and a.mco_codigo = intexr.mco_codigo ");
					buf.append("  and intexr.erd_situacao = ").append(8);
					buf.append(" left join interface it on a.fil_codigo = it.fil_codigo and it.int_codigo = intexr.int_codigo ");
				} else {
					buf.append(" join interfaceexamerequisicao intexr on a.fil_codigo = intexr.fil_codigo and intexr.req_codigo = b.req_codigo and a.exa_codigo = intexr.exa_codigo and a.mco_codigo = intexr.mco_codigo and intexr.ier_situacao = ").append(8);
					buf.append(" join interface it on a.fil_codigo = it.fil_codigo and it.int_codigo = intexr.int_codigo ");
				}
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and intexr.exa_kodigo = c.exa_codigo");
				} else {
					// Outside split mode, c must also match the linked exam code, and e below is
					// additionally tied to c.
					buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and intexr.exa_codigo = c.exa_codigo");
				}
				buf.append(" left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true");
				} else {
					buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true and e.exa_codigo = c.exa_codigo ");
				}
				buf.append(" left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
				buf.append(" left join medico med on b.fil_codigo =  med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
				// The group tables g and i are joined for the interface kind only when the split
				// check is off, which is why group fields are never mapped in interface split
				// mode.
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
					if (!getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
						buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
					}
				} else {
					buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
				}
				// In interface split mode the material comes from the split row, so h is joined on
				// intexr.mco_codigo.
				if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL) && tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
					buf.append(" left join materialcoleta h on a.fil_codigo = h.fil_codigo and  intexr.mco_codigo = h.mco_codigo ");
				} else {
					buf.append(" left join materialcoleta h on a.fil_codigo = h.fil_codigo and  a.mco_codigo = h.mco_codigo ");
				}
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
					if (!getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
						buf.append(" left join grupo i on a.fil_codigo = i.fil_codigo and g.grp_codigo = i.grp_codigo ");
					}
				} else {
					buf.append(" left join grupo i on a.fil_codigo = i.fil_codigo and g.grp_codigo = i.grp_codigo ");
				}
			} else {
				// Non-interface kinds join g and i only when a group filter is set. The group
				// filter, the group fields and the group-by columns below follow the same
				// condition.
				buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
				buf.append(" left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
				buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
				buf.append(" left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
				buf.append(" left join medico med on b.fil_codigo =  med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
				if (grupos != null) {
					buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
					buf.append(" left join grupo i on a.fil_codigo = i.fil_codigo and g.grp_codigo = i.grp_codigo ");
				}
				buf.append(" left join materialcoleta h on a.fil_codigo = h.fil_codigo and  a.mco_codigo = h.mco_codigo ");
			}

			// The AMB joins use the aliases d, c and h, which every branch above has already
			// joined.
			if (getFiltroCheck(FILTRO_MOSTRAR_AMB)) {
				if (ParametrosGerais.getPrecoMetodologia()) {
					buf.append(" left join detalhetabelaprecometodologia dtm on a.fil_codigo = dtm.fil_codigo and d.tpe_codigo = dtm.tpe_codigo and c.exa_codigo = dtm.exa_codigo and h.mco_codigo = dtm.mco_codigo and a.met_codigo = dtm.met_codigo ");
				}
				buf.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and d.tpe_codigo = dtp.tpe_codigo and c.exa_codigo = dtp.exa_codigo and h.mco_codigo = dtp.mco_codigo ");
			}

			// Same condition as the filial fields in getCamposSelect, so the select never refers
			// to filial, cidadefilial or bairrofilial unless they are joined here.
			if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			}

			//Cria um stringBuilder para as condicoes where para poder utilizar ele sem ter de repetir o mesmo codigo para outra finalidade
			StringBuilder bufWhere = new StringBuilder();

			// With no filial selected, the report is limited to the default branch.
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais == null) {
				filiais = new String[]{Variaveis.filialPadrao};
			}
			// Each filter below writes an IN list with a separator only between items. For
			// example, convênio codes {"2","5"} give " and b.con_codigo in (2, 5)". Setor, exame,
			// interface and lab values are wrapped in quotes after escapaTextoSql doubles their
			// apostrophes.
			bufWhere.append(" where a.fil_codigo in (");
			for (int i = 0; i < filiais.length; i++) {
				bufWhere.append(StringUtil.textoDBEscape(filiais[i]));
				if (i < filiais.length - 1) {
					bufWhere.append(", ");
				}
			}
			bufWhere.append(") ");

			// Convênio codes are appended without quotes.
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			if (convenio != null) {
				bufWhere.append(" and b.con_codigo in (");
				for (int i = 0; i < convenio.length; i++) {
					bufWhere.append(convenio[i]);
					if (i < convenio.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			// Setor filters on e, the exam's default setor, not on a setor stored on the
			// requisition.
			String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
			if (setor != null) {
				bufWhere.append(" and e.set_codigo in (");
				for (int i = 0; i < setor.length; i++) {
					bufWhere.append("'");
					bufWhere.append(escapaTextoSql(setor[i]));
					bufWhere.append("'");
					if (i < setor.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			// Estação codes go into the list without quotes.
			String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
			if (estacoes != null) {
				bufWhere.append(" and b.est_codigo in (");
				for (int i = 0; i < estacoes.length; i++) {
					bufWhere.append(estacoes[i]);
					if (i < estacoes.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			// Coleta codes pass through StringUtil.textoDBEscape before being appended.
			String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
			if (coletas != null) {
				bufWhere.append(" and b.col_codigo in (");
				for (int i = 0; i < coletas.length; i++) {
					bufWhere.append(StringUtil.textoDBEscape(coletas[i]));
					if (i < coletas.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			// The exam filter below targets the same column that the report groups on for the
			// current mode.
			String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
			if (exames != null) {
				// In interface split mode the exam filter targets the split exam code rather than
				// a.exa_codigo.
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					bufWhere.append(" and intexr.exa_kodigo in (");
					for (int i = 0; i < exames.length; i++) {
						bufWhere.append("'");
						bufWhere.append(escapaTextoSql(exames[i]));
						bufWhere.append("'");
						if (i < exames.length - 1) {
							bufWhere.append(", ");
						}
					}
					bufWhere.append(")");
				} else {
					bufWhere.append(" and a.exa_codigo in (");
					for (int i = 0; i < exames.length; i++) {
						bufWhere.append("'");
						bufWhere.append(escapaTextoSql(exames[i]));
						bufWhere.append("'");
						if (i < exames.length - 1) {
							bufWhere.append(", ");
						}
					}
					bufWhere.append(")");
				}
			}
			// The material filter targets intexr's material in interface split mode and a's
			// material otherwise; codes are appended without quotes.
			String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
			if (materiais != null) {
				if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL) && tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
					bufWhere.append(" and intexr.mco_codigo in (");
					for (int i = 0; i < materiais.length; i++) {
						bufWhere.append(materiais[i]);
						if (i < materiais.length - 1) {
							bufWhere.append(", ");
						}
					}
					bufWhere.append(")");
				} else {
					bufWhere.append(" and a.mco_codigo in (");
					for (int i = 0; i < materiais.length; i++) {
						bufWhere.append(materiais[i]);
						if (i < materiais.length - 1) {
							bufWhere.append(", ");
						}
					}
					bufWhere.append(")");
				}
			}
			// In interface split mode g is not joined, so the group filter is skipped even when
			// groups are selected.
			if (!(tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL))) {
				if (grupos != null) {
					bufWhere.append(" and g.grp_codigo in (");
					for (int i = 0; i < grupos.length; i++) {
						bufWhere.append(StringUtil.textoDBEscape(grupos[i]));
						if (i < grupos.length - 1) {
							bufWhere.append(", ");
						}
					}
					bufWhere.append(")");
				}
			}
			// References alias it, which only the interface kind joins in the main query.
			String[] interfaces = getSelecionadosFiltro(FILTRO_INTERFACE, 0);
			if (interfaces != null) {
				bufWhere.append(" and it.int_codigo in (");
				for (int i = 0; i < interfaces.length; i++) {
					bufWhere.append("'");
					bufWhere.append(escapaTextoSql(interfaces[i]));
					bufWhere.append("'");
					if (i < interfaces.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}

			// The lab filter requires a matching lot, so exams without a lot are excluded whenever
			// labs are selected.
			String[] labexterno = getSelecionadosFiltro(FILTRO_LAB_APOIO, 0);
			if (labexterno != null) {
				bufWhere.append(" and lote.lae_codigo in (");
				for (int i = 0; i < labexterno.length; i++) {
					bufWhere.append("'");
					bufWhere.append(escapaTextoSql(labexterno[i]));
					bufWhere.append("'");
					if (i < labexterno.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
				bufWhere.append(" and lote.ler_datahoraestorno is null");
			}
			
			// The inherited helper appends the destino IN clause directly into bufWhere, using the
			// des alias joined above.
			getSelecionadosFiltroValoresConcat(FILTRO_DESTINO, 0, bufWhere, " and des.des_codigo in ", false, true);
			
			// The three arrays are parallel columns of the same selections, so index i of
			// conselho, crm and uf describe one médico.
			String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
			String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
			String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
			// The médico clause is added only when the number of selected médicos is within
			// ParametrosGerais' limit. With more selections, no médico restriction is applied.
			if (crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
				bufWhere.append(" and (");
				for (int i = 0; i < crm.length; i++) {
					bufWhere.append("(b.med_conselho = '");
					bufWhere.append(escapaTextoSql(conselho[i]));
					bufWhere.append("' and b.med_crm = '");
					bufWhere.append(escapaTextoSql(crm[i]));
					bufWhere.append("' and b.med_uf = '");
					bufWhere.append(escapaTextoSql(uf[i]));
					bufWhere.append("')");
					if (i < crm.length - 1) {
						bufWhere.append(" or ");
					}
				}
				bufWhere.append(")");
			}

			// Both bounds are inclusive and formatted as yyyy-MM-dd text. The column being
			// compared comes from getCampoData.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				bufWhere.append(" and ").append(getCampoData()).append(" >= '");
				bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				bufWhere.append("'");
			}

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				bufWhere.append(" and ").append(getCampoData()).append(" <= '");
				bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				bufWhere.append("'");
			}
			// The four realized kinds other than interface exclude situations T, A, F and R, empty
			// or single-space situations, and null situations. Requested kinds and the interface
			// kind keep every situation.
			if (tipoRelatorio == TIPO_REALIZADOS_GERAL || tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO || tipoRelatorio == TIPO_REALIZADOS_COM_SETOR || tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO) {
				bufWhere.append(" and a.exr_situacao not in ('");
				bufWhere.append("T");
				bufWhere.append("', '");
				bufWhere.append("A");
				bufWhere.append("', '");
				bufWhere.append("F");
				bufWhere.append("', '").append("R");
				bufWhere.append("', '', ' ') and a.exr_situacao is not null ");
			}
			// Ends with a space, which the marker appended next relies on.
			bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");

			// bufWhere is also passed to getTotalizador, so it may only use aliases that the
			// totals query joins as well.
			buf.append(bufWhere.toString());

			// This exact text is a marker. getSqlExamePai replaces it to build the parent-exam
			// query, so it must stay identical to the pattern used there.
			if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
				buf.append("and a.fil_codigo > 0");

				// Interface split groups on the split exam code; the remaining group-by columns
				// are appended below.
				buf.append(" group by intexr.exa_kodigo, c.exa_descricao ,intexr.exa_kodigo ");
			} else {
				// The group column i.grp_codigo is added only when a group filter caused g and i
				// to be joined.
				buf.append(" group by a.exa_codigo, c.exa_descricao ");
				if (grupos != null) {
					buf.append(", i.grp_codigo");
				}
			}

			// Every non-aggregated expression in the select must appear in GROUP BY. These
			// additions therefore mirror the filial and entity fields mapped in getCamposSelect.
			if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
				buf.append(" ,filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
				buf.append(" filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_cnes, ");
				buf.append(" filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
				buf.append(" cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
				buf.append(" bairrofilial.bai_descricao ");
			}

			// One grouping block per kind, matching the entity fields mapped in getCamposSelect.
			if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO || tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
				buf.append(" ,d.con_fantasia, d.con_codigo, d.con_razao ");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR || tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
				buf.append(" ,e.set_codigo, f.set_descricao ");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO || tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
				buf.append(" ,b.med_conselho, b.med_crm, b.med_uf, med.med_nome ");
			} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				buf.append(" ,it.int_codigo, it.int_descricao ");
			}

			// Material columns are grouped whenever the interface kind or the split check puts
			// them in the select. Group columns are grouped only where g and i are joined.
			if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				if (!getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" ,h.mco_codigo, h.mco_descricao, h.mco_abreviatura, i.grp_codigo, i.grp_descricao ");
				} else {
					buf.append(" ,h.mco_codigo, h.mco_descricao, h.mco_abreviatura");
				}
			} else {
				if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" ,h.mco_codigo, h.mco_descricao, h.mco_abreviatura ");
				}
				if (grupos != null) {
					buf.append(", i.grp_codigo, i.grp_descricao ");
				}
			}

			if (getFiltroCheck(FILTRO_MOSTRAR_AMB)) {
				if (ParametrosGerais.getPrecoMetodologia()) {
					buf.append(" ,COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb) ");
				} else {
					buf.append(" ,dtp.dtp_codamb ");
				}
			}

			// The kind-specific sort keys are written first, each followed by a comma, and the
			// main order key comes after them.
			buf.append(" order by ");

			// The médico kinds sort by the upper-cased ASCII name before the council, number and
			// state.
			if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO || tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
				buf.append("d.con_codigo, ");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO || tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
				buf.append("UPPER(TO_ASCII(med.med_nome)), b.med_conselho, b.med_crm, b.med_uf, ");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR || tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
				if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
					buf.append("f.set_descricao, e.set_codigo, ");
				} else {
					buf.append("e.set_codigo, ");
				}
			}

			// The AMB order is used only if the final select actually contains the codigoAMB
			// field. Otherwise the choice falls through to the ordem comparisons.
			if (tipoRelatorio != TIPO_REALIZADOS_POR_INTERFACE) {
				if (getFiltroCombo(FILTRO_ORDEM).equals(codigoAMB) && Relatorio.getFieldsSelect(camposUtilizados).toUpperCase().contains("CODIGOAMB")) {
					buf.append(ParametrosGerais.getPrecoMetodologia() ? "COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb)" : "dtp.dtp_codamb");
				} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
					buf.append("UPPER(TO_ASCII(c.exa_descricao))");
				} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
					// Sorts by the select alias, which ORDER BY can reference.
					buf.append("quantidadeExames");
				} else {
					buf.append("a.exa_codigo ");
				}
			}

			// Trace for interface split with ordem[0]: this block appends " codigoInterface,
			// descricaoInterface ", the interface block adds ", ", and then "intexr.exa_kodigo ".
			// In the other kinds the material columns follow the main key after a comma.
			if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
				if (tipoRelatorio != TIPO_REALIZADOS_POR_INTERFACE) {
					buf.append(",");
				}
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" codigoInterface, descricaoInterface ");
				} else {
					buf.append(" h.mco_codigo ,h.mco_descricao, h.mco_abreviatura");
					if (grupos != null) {
						buf.append(", i.grp_codigo, i.grp_descricao  ");
					}
				}
			}

			// For the interface kind, the order keys are written here instead of in the block
			// above. Outside split mode, the order starts with " codigoInterface,
			// descricaoInterface," and then the chosen key, for example a.exa_codigo.
			if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				if (getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(", ");
				}
				if (!getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append(" codigoInterface, descricaoInterface,");
				}
				if (getFiltroCombo(FILTRO_ORDEM).equals(codigoAMB) && Relatorio.getFieldsSelect(camposUtilizados).toUpperCase().contains("CODIGOAMB")) {
					buf.append(ParametrosGerais.getPrecoMetodologia() ? "COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb)" : "dtp.dtp_codamb");
				} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
					buf.append("UPPER(TO_ASCII(c.exa_descricao))");
				} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
					buf.append("quantidadeExames");
				} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					buf.append("intexr.exa_kodigo ");
				} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
					buf.append("UPPER(TO_ASCII(c.exa_descricao))");
				} else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
					buf.append("quantidadeExames");
				} else {
					buf.append("a.exa_codigo ");
				}
			}
			// The model's column names follow the key order of camposUtilizados, and each row is
			// read from the result set by these same names.
			String[] listaCamposUtilizados = new String[camposUtilizados.size()];
			Iterator it = camposUtilizados.keySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				listaCamposUtilizados[i] = it.next().toString();
				i++;
			}

			ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
			// The query runs on a fresh statement from Conexao.
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

			// The parent query, the totals and the preview run only when the main query returned
			// at least one row.
			if (rs.next()) {
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					// For interface split, a second query is derived from the main one by
					// replacing the marker in getSqlExamePai. It excludes requisitions that have
					// split rows for the same exam, and its rows are added to the model before the
					// main rows.
					ResultSet rsExamesPais = Conexao.executeQuery(Conexao.getStatement(), getSqlExamePai(buf.toString()));
					if (rsExamesPais.next()) {
						do {
							Object[] o = new Object[listaCamposUtilizados.length];
							for (int j = 0; j < listaCamposUtilizados.length; j++) {
								// A layout field missing from the result set leaves that cell null
								// instead of failing the read.
								if (RelatorioUtil.possuiColuna(rsExamesPais, listaCamposUtilizados[j]) > 0) {
									o[j] = rsExamesPais.getObject(listaCamposUtilizados[j]);
								}
							}
							modelo.addLine(o);
						} while (rsExamesPais.next());
					}
				}

				// Runs the per-requisition totals query with the same where clause as the main
				// query.
				getTotalizador(st, bufWhere.toString());

				do {
					Object[] o = new Object[listaCamposUtilizados.length];
					for (int j = 0; j < listaCamposUtilizados.length; j++) {
						if (RelatorioUtil.possuiColuna(rs, listaCamposUtilizados[j]) > 0) {
							o[j] = rs.getObject(listaCamposUtilizados[j]);
						}
					}
					modelo.addLine(o);
				} while (rs.next());

				// Re-sorts the combined parent and split rows by interface and exam code, since
				// the two result sets were appended one after the other.
				if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE && getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL)) {
					modelo.ordenarColunaAvancado(modelo.findColumn("codigoInterface"), modelo.findColumn("codigoExame"), 1, false);
				}

				// The header uses the default branch unless exactly one filial was selected.
				String codigoFilial = Variaveis.filialPadrao;
				if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
					codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
				}
				//Preenche as informacoes da filial selecionada ou não.
				Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
				// Copies the branch's header data into the model rows before rendering.
				RelatorioUtil.preencheDadosFilial(regFilial, modelo);
				if (!Funcoes.textoVazio(layoutRelatorio)) {
					// The preview opens inside panelCentro at half zoom. On the success path, the
					// print button is re-enabled only by the close action below, which also clears
					// the panel.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					gerador.setAcaoFechar(new Runnable() {

						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Layout parameters are the filter values as display text. An unset filter
					// becomes an empty string, and the médico filter is formatted like "CRM:
					// 1234(SP)".
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_DESMEMBRAR_MATERIAL, getFiltroCheck(FILTRO_DESMEMBRAR_MATERIAL));
					parametros.put(FILTRO_INTERFACE, getSelecionadosFiltro(FILTRO_INTERFACE, 0));
					// The AMB parameter is present only when the check is ticked, so the layout
					// sees it as absent rather than false.
					if (getFiltroCheck(FILTRO_MOSTRAR_AMB)) {
						parametros.put(FILTRO_MOSTRAR_AMB, getFiltroCheck(FILTRO_MOSTRAR_AMB));
					}

					// buf is reused as a scratch joiner here; the query has already been executed.
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int j = 0; j < filiais.length; j++) {
							buf.append(filiais[j]);
							if (j < filiais.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put("filtroFilial", buf.toString());

					buf.delete(0, buf.length());
					if (convenio != null) {
						for (int j = 0; j < convenio.length; j++) {
							buf.append(convenio[j]);
							if (j < convenio.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_CONVENIO, buf.toString());

					buf.delete(0, buf.length());
					if (estacoes != null) {
						for (int j = 0; j < estacoes.length; j++) {
							buf.append(estacoes[j]);
							if (j < estacoes.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_ESTACAO, buf.toString());

					buf.delete(0, buf.length());
					if (conselho != null && crm != null && uf != null) {
						for (int j = 0; j < crm.length; j++) {
							buf.append(conselho[j]).append(": ");
							buf.append(crm[j]);
							buf.append("(");
							buf.append(uf[j]);
							buf.append(")");
							if (j < crm.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_MEDICO, buf.toString());

					buf.delete(0, buf.length());
					if (coletas != null) {
						for (int j = 0; j < coletas.length; j++) {
							buf.append(coletas[j]);
							if (j < coletas.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_COLETA, buf.toString());

					buf.delete(0, buf.length());
					if (exames != null) {
						for (int j = 0; j < exames.length; j++) {
							buf.append(exames[j]);
							if (j < exames.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_EXAME, buf.toString());

					buf.delete(0, buf.length());
					if (setor != null) {
						for (int j = 0; j < setor.length; j++) {
							buf.append(setor[j]);
							if (j < setor.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_SETOR, buf.toString());

					buf.delete(0, buf.length());
					if (materiais != null) {
						for (int j = 0; j < materiais.length; j++) {
							buf.append(materiais[j]);
							if (j < materiais.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_MATERIAL, buf.toString());

					buf.delete(0, buf.length());
					if (grupos != null) {
						for (int j = 0; j < grupos.length; j++) {
							buf.append(StringUtil.textoDBEscape(grupos[j]));
							if (j < grupos.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_GRUPO, buf.toString());
					buf.delete(0, buf.length());

					// Lab codes are joined with "," and no space, unlike the other lists.
					if (labexterno != null) {
						for (int j = 0; j < labexterno.length; j++) {
							buf.append(labexterno[j]);
							if (j < labexterno.length - 1) {
								buf.append(",");
							}
						}
					}
					parametros.put(FILTRO_LAB_APOIO, buf.toString());
					
					parametros.put(FILTRO_DESTINO, getSelecionadosFiltroValores(FILTRO_DESTINO, 0, false, false));

					// Renders the layout with the filled model and the parameter map, then
					// revalidates the panel so the preview appears.
					gerador.executar(layoutRelatorio, modelo, parametros);
					panelCentro.revalidate();
				}
			} else {
				// With no rows, the user is warned and can print again right away.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			rs.close();
		} catch (Exception ex) {
			// Any failure during building or rendering is logged, shown to the user, and the print
			// button is re-enabled.
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		// Reached after both the success and the failure paths; both statements are closed and the
		// cursor is restored.
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Sums requisition-level discount, surcharge and exam totals for the rows matched by the main
	 * query's where clause. The query groups per requisition, and the loop adds the groups up in
	 * Java. For example, two requisitions with discounts 5 and 3 give valorDesconto 8.
	 */
	private HashMap<String, Double> getTotalizador(Statement st, String sql) throws SQLException {

		StringBuilder buf = new StringBuilder();

		// Each requisition produces one group, so its discount and surcharge are counted once,
		// however many exams it has.
		buf.append(" select distinct b.req_codigo, b.req_vlrdesconto as vlrDesconto, b.req_vlracrescimo as vlrAcrescimo, ");
		buf.append(" sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, "
				+ "true, false, true, "
				+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
				+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
				+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
				+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
				+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
				+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
				+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo)) as vlrTotalExame");
		buf.append(" ,sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, "
				+ "true, false, false, "
				+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
				+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
				+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
				+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
				+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
				+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
				+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo)) as vlrTotal");
		// This join list must provide every alias that the passed where clause can reference,
		// including lote, des, it and intexr.
		buf.append(" from examerequisicao a ");
		buf.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
		buf.append(" left join loteexternoexamerequisicao lote on a.fil_codigo = lote.fil_codigo and a.req_codigo = lote.req_codigo and a.exa_codigo = lote.exa_codigo ");
		buf.append(" left join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
		buf.append(" left join destino des on b.fil_codigo = des.fil_codigo and b.des_codigo = des.des_codigo ");
		buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append(" left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
		buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
		buf.append(" left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
		buf.append(" left join medico med on b.fil_codigo =  med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
		buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
		buf.append(" left join materialcoleta h on a.fil_codigo = h.fil_codigo and  a.mco_codigo = h.mco_codigo ");
		buf.append(" left join grupo i on a.fil_codigo = i.fil_codigo and g.grp_codigo = i.grp_codigo ");
		buf.append(" left join interface it on a.fil_codigo = it.fil_codigo");
		// This is an inner join on the split table, so only exams that have split rows contribute
		// to these totals.
		buf.append(" join interfaceexamerequisicaodesm intexr on a.fil_codigo = intexr.fil_codigo and intexr.req_codigo = a.req_codigo and a.exa_codigo = intexr.exa_codigo and a.mco_codigo = intexr.mco_codigo");
		// The where text starts with " where" and ends with a space, so the group by that follows
		// stays well formed.
		buf.append(sql);
		buf.append("group by b.req_codigo, b.req_vlrdesconto, b.req_vlracrescimo ");

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		HashMap<String, Double> total = new HashMap<String, Double>();
		Double valorDesconto = 0D;
		Double valorAcrescimo = 0D;
		Double reqTotal = 0D;
		Double reqTotalExame = 0D;

		// Totals start at 0, so an empty result gives zeros for all four values.
		while (rs.next()) {
			valorDesconto += rs.getDouble("vlrDesconto");
			valorAcrescimo += rs.getDouble("vlrAcrescimo");
			reqTotal += rs.getDouble("vlrTotal");
			reqTotalExame += rs.getDouble("vlrTotalExame");
		}
		total.put("valorDesconto", valorDesconto);
		total.put("valorAcrescimo", valorAcrescimo);
		total.put("valorTotal", reqTotal);
		total.put("valorTotalExame", reqTotalExame);

		return total;
	}

	/**
	 * Returns the fields that must stay in the select regardless of the layout. Physician fields
	 * are added for the médico kinds, and both price sums are added for every kind, so the map
	 * returned is never empty.
	 */
	private HashMap<String, String> getCamposObrigatorios() {
		HashMap<String, String> camposObrigatorios = new HashMap<String, String>();
		if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO || tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
			camposObrigatorios.put("conselhoMedico", "b.med_conselho");
			camposObrigatorios.put("crmMedico", "b.med_crm");
			camposObrigatorios.put("ufMedico", "b.med_uf");
			camposObrigatorios.put("nomeMedico", "med.med_nome");
			camposObrigatorios.put("nomeMedicoAscii", "UPPER(TO_ASCII(med.med_nome))");
		}
		// These price expressions reference the intexr split columns for every kind.
		camposObrigatorios.put("valorTotalExame", "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, intexr.exa_kodigo, intexr.mco_codigo, "
				+ "true, false, true, "
				+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
				+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
				+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
				+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
				+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
				+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
				+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo))");
		camposObrigatorios.put("valorExame", "sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, intexr.exa_kodigo, intexr.mco_codigo, "
				+ "true, false, false, "
				+ "a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, "
				+ "a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, "
				+ "d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, "
				+ "d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, "
				+ "d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, "
				+ ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", "
				+ ((ParametrosGerais.getPrecoMetodologia()) ? "true" : "false") + ", a.met_codigo))");
		if (!camposObrigatorios.isEmpty()) {
			return camposObrigatorios;
		}
		return null;
	}

	/**
	 * Turns the interface split query into the parent-exam query by swapping the marker for a NOT
	 * IN condition on the split table. replaceAll treats the pattern as a regex, where each '.'
	 * matches any character, including the literal dot.
	 */
	private String getSqlExamePai(String sql) {
		String retorno = sql;
		retorno = retorno.replaceAll("and a.fil_codigo > 0", "and b.req_codigo not in(select req_codigo from interfaceexamerequisicaodesm where a.exa_codigo = exa_codigo)");
		return retorno;
	}

	/**
	 * Counts the distinct requisitions that hold one exam under a given where clause. The clause
	 * must start with " where" and use only the aliases joined here. Unlike the main query,
	 * requisicao is inner joined here.
	 */
	private int quantidadeRequisicoes(Statement st, String exame, String where) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append("select count(distinct a.req_codigo) as quantidadeRequisicoes ");
		buf.append("from examerequisicao a ");
		buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
		buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
		buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
		buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
		buf.append("left join medico med on b.fil_codigo =  med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		// The exam code is quoted after its apostrophes are doubled, and the deleted-record
		// exclusions are added again after the caller's clause.
		buf.append(where);
		buf.append(" and a.exa_codigo = '").append(escapaTextoSql(exame)).append("'");
		buf.append(" and b.req_excluida = false and a.exr_excluido = false ");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		int retorno = 0;
		if (rs.next()) {
			retorno = rs.getInt("quantidadeRequisicoes");
		}
		return retorno;
	}

	/**
	 * Maps a kind and a detail mode to a module code. Each literal is parsed as a long, so a
	 * leading zero disappears: "0880100200" becomes 880100200. The detailed codes differ from the
	 * plain ones, and any unlisted kind takes the final else.
	 */
	public static long getModuloAcesso(int tipoRelatorio, int acessoDesmembrar) {
		if (acessoDesmembrar == TIPO_NAO_DETALHAR) {
			if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR) {
				return Long.parseLong("0880100200");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO) {
				return Long.parseLong("0880100300");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO) {
				return Long.parseLong("0880101200");
			} else if (tipoRelatorio == TIPO_REALIZADOS_GERAL) {
				return Long.parseLong("0880100100");
			} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				return Long.parseLong("0880102100");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
				return Long.parseLong("0880100500");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
				return Long.parseLong("0880100600");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
				return Long.parseLong("0880101300");
			} else {
				return Long.parseLong("0880100400");
			}
		} else {
			if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR) {
				return Long.parseLong("0880100202");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO) {
				return Long.parseLong("0880100302");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO) {
				return Long.parseLong("0880101202");
			} else if (tipoRelatorio == TIPO_REALIZADOS_GERAL) {
				return Long.parseLong("0880100102");
			} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				return Long.parseLong("0880102102");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
				return Long.parseLong("0880100502");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
				return Long.parseLong("0880100602");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
				return Long.parseLong("0880101302");
			} else {
				return Long.parseLong("0880100402");
			}
		}
	}

	/**
	 * Configuration module codes. In plain mode they differ from the access codes, while the
	 * detailed branch returns the same codes as getModuloAcesso's detailed branch.
	 */
	private long getModuloConfigurar(int tipoRelatorio, int acessoDesmembrar) {
		if (acessoDesmembrar == TIPO_NAO_DETALHAR) {
			if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR) {
				return Long.parseLong("0880100201");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO) {
				return Long.parseLong("0880100301");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO) {
				return Long.parseLong("0880101201");
			} else if (tipoRelatorio == TIPO_REALIZADOS_GERAL) {
				return Long.parseLong("0880100101");
			} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				return Long.parseLong("0880102101");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
				return Long.parseLong("0880100501");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
				return Long.parseLong("0880100601");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
				return Long.parseLong("0880101301");
			} else {
				return Long.parseLong("0880100401");
			}
		} else {
			if (tipoRelatorio == TIPO_REALIZADOS_COM_SETOR) {
				return Long.parseLong("0880100202");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_CONVENIO) {
				return Long.parseLong("0880100302");
			} else if (tipoRelatorio == TIPO_REALIZADOS_COM_MEDICO) {
				return Long.parseLong("0880101202");
			} else if (tipoRelatorio == TIPO_REALIZADOS_GERAL) {
				return Long.parseLong("0880100102");
			} else if (tipoRelatorio == TIPO_REALIZADOS_POR_INTERFACE) {
				return Long.parseLong("0880102102");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_SETOR) {
				return Long.parseLong("0880100502");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_CONVENIO) {
				return Long.parseLong("0880100602");
			} else if (tipoRelatorio == TIPO_SOLICITADOS_COM_MEDICO) {
				return Long.parseLong("0880101302");
			} else {
				return Long.parseLong("0880100402");
			}
		}
	}

	/**
	 * By default the filter uses the requisition date. For the interface kind, or when the
	 * result-date check is ticked, it casts the typing timestamp to a date, so an exam typed late
	 * on the final day still passes the inclusive upper bound.
	 */
	private String getCampoData() {
		String campo = "";
		if (!getFiltroCheck(FILTRO_TIPO_DATA) && tipoRelatorio != TIPO_REALIZADOS_POR_INTERFACE) {
			campo = "b.req_data";
		} else {
			campo = "cast(a.exr_datadigita as date)";
		}
		return campo;
	}

	/**
	 * Lets the anonymous check listeners read the report kind.
	 */
	private int getTipoRelatorio() {
		return tipoRelatorio;
	}

	/**
	 * Doubles each apostrophe, so a'b becomes a''b and can sit inside a quoted SQL literal. A null
	 * input returns null, and StringBuilder.append writes that as the text "null".
	 */
	private static String escapaTextoSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}
}
