/*
 * Builds the registered-exams report screen: the constructor registers lookup filters, check boxes
 * and an order combo, and `imprimirPressionado` turns their current values into one SQL query over
 * exams and their material, deadline, methodology, sector and branch data. The result rows are
 * copied, in the column order of `campos`, into a grid model. A second query loads the report
 * layout stored under the screen's access code, and a `Gerador` previews it inside `panelCentro`.
 * Two instance flags mirror the mutually exclusive "blocked" check boxes, so the query and the
 * report variables read the flags rather than the boxes.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Report form that is its own print listener, so the inherited print button ends up calling
 * `imprimirPressionado` on this instance.
 */
public class RelatorioExames extends FrmRelPadrao implements ImprimirRelatorioListener {
	/**
	 * Keys identifying each filter control; the same strings are reused as variable names handed
	 * to the report layout.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_MATERIAL = "filtroMaterial";
	private final String FILTRO_PRAZO = "filtroPrazo";
	private final String FILTRO_METODOLOGIA = "filtroMetodologia";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_LAYOUT = "filtroModeloMetodo";
	private final String FILTRO_REMOVERGRUPO = "filtroRemoverGrupoSetor";
	private final String FILTRO_OCULTAR_PROIBIDOS = "filtroOcultarProibidos";
	private final String FILTRO_APENAS_PROIBIDOS = "filtroListarApenasProibidos";
	private final String FILTRO_VALIDACAO = "filtroApenasValidacao";
	/**
	 * Mirror the initial states of the two "blocked" check boxes (true and false, as created in
	 * the constructor); the listeners keep them in step afterwards.
	 */
	boolean isCheckOcultarProibido = true;
	boolean isCheckApenasProibido = false;
	/**
	 * Combo choices; the query compares the selected text against these entries, so changing a
	 * label also changes which ordering is chosen.
	 */
	private final String[] ordem = {"Código", "Descrição", "Página e ordem"};
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811901101");
	/**
	 * Column list for the grid model and the configurator; each name is read from the result set
	 * by label, so every entry must exist as an alias in the select or reading a row throws and
	 * the catch block reports it.
	 */
	protected static final String[] campos =  ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,new String[]{"codigoExame", "descricaoExame", "sexoExame",
		"materialPadraoExame", "horaEntradaExame", "horaSaidaExame", "filtroExame", "proibidoExame",
		"diagnosticoExame", "interferenciaExame", "sinonimoExame", "salvaParcialExame", "idadeMaximaExame",
		"idadeMinimaExame", "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame",
		"materialPadraoExame", "preaparoExame", "preparoAmostraExame", "inadequadaExame", "codigoPrazoEntrega",
		"codigoMetodologia", "ordemExame", "paginaExame", "cbhpmExame", "ambExame", "conservacaoExame", "diasConservacaoExame",
		"temperaturaInicialExame", "temperaturaFinalExame", "referenciaExame", "procedimentoExame", "solicitarJejumExame", "solicitarMedicamentoExame",
		"solicitarDUMExame", "solicitarTempoDiureseExame", "instrucaoColetaExame", "marcarExternoExame", "descricaoPrazoEntrega",
		"rotinaPrazoEntrega", "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega", "descricaoMetodologia",
		"codigoMaterialColetado", "descricaoMaterialColetado", "solicitarMaterialMaterialColetado", "abreviaturaMaterialColetado",
		"codigoSetor", "descricaoSetor", "responsavelSetor", "corSetor", "siglaSetor", "codigoUsuario", "nomeUsuario", 
		"imprimirMapa", "imprimirEtqColeta", "imprimirEtqTriagem"
		
		});
	
	/**
	 * Order of the `adiciona*` calls sets the order of the filter controls on the form; only the
	 * two blocked-item boxes are kept as references because their listeners must see each other.
	 */
	public RelatorioExames() {
		setName("RelatorioExames");
		montaBarraDescricao("Relatório de exames", "Listagem dos exames cadastrados", "relatorios/rel_exames.jpg");
		adicionaRelatorioListener(this);
		// Each lookup filter lists the given table restricted to the default branch, showing code
		// and description columns with widths 70 and 0; the query later uses column index 0, the
		// code, of the selected rows.
		adicionaItemFiltro(FILTRO_MATERIAL, "Material", "materialcoleta",
				"fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "mco_codigo", "mco_descricao" }, new String[] { "Código", "Descrição" }, new int[] {
		70, 0 });
		adicionaItemFiltro(FILTRO_PRAZO, "Prazo", "prazoentrega",
				"fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "prz_codigo", "prz_descricao" }, new String[] { "Código", "Descrição" }, new int[] {
		70, 0 });
		adicionaItemFiltro(FILTRO_METODOLOGIA, "Metodologia", "metodologia",
				"fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "met_codigo", "met_descricao" }, new String[] { "Código", "Descrição" }, new int[] {
		70, 0 });
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
				"fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "set_codigo", "set_descricao" }, new String[] { "Código", "Descrição" }, new int[] {
		70, 0 });
		adicionaFiltroCheck(FILTRO_LAYOUT, "Pesquisa modelo/métodos", false);
		adicionaFiltroCheck(FILTRO_REMOVERGRUPO, "Remover grupo de Setores", false);
		// Starts checked, so a fresh report hides blocked exams unless the user changes it.
		final JCheckBox checkOcultarProibido = adicionaRetornaFiltroCheck(FILTRO_OCULTAR_PROIBIDOS, "Remover bloqueados", true);
		final JCheckBox checkApenasProibido = adicionaRetornaFiltroCheck(FILTRO_APENAS_PROIBIDOS, "Listar apenas bloqueados", false);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_VALIDACAO, "Listar apenas com validação", false);
		// Os dois filtros de bloqueados são mutuamente exclusivos
		checkOcultarProibido.addChangeListener(new ChangeListener() {
			// Checking this box unchecks the other one, whose own listener then clears its flag,
			// so at most one flag is true at a time.
			public void stateChanged(ChangeEvent e) {
				if (checkOcultarProibido.isSelected()) {
					checkApenasProibido.setSelected(false);
					isCheckOcultarProibido = true;
					isCheckApenasProibido = false;
				} else {
					isCheckOcultarProibido = false;
				}
			}
		});
		
		checkApenasProibido.addChangeListener(new ChangeListener() {
			// Same rule in reverse: checking "only blocked" clears "hide blocked" and its flag, so
			// the query never gets both conditions.
			public void stateChanged(ChangeEvent e) {
				if (checkApenasProibido.isSelected()) {
					checkOcultarProibido.setSelected(false);
					isCheckApenasProibido = true;
					isCheckOcultarProibido = false;
				} else {
					isCheckApenasProibido = false;
				}
			}
		});
		
		
		
		// Access for configuring the report uses a code one above the plain access code returned
		// by `getModuloAcesso`.
		setModuloConfigurar(ACESSO_CONFIGURAR);
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	/**
	 * Serves both as the screen's access module and as the `rel_codigo` key of the stored report
	 * layout read in `imprimirPressionado`.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0811901100");
	}

	/**
	 * Shows the wait cursor, builds and runs the query, fills the grid model and opens the
	 * preview; the print button is re-enabled when there is no data, when an exception occurs, or
	 * when the preview is closed.
	 */
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();
			// One builder is reused for the main query, the layout query and each comma-joined
			// filter value, and is emptied with `delete` before each reuse.
			StringBuilder buf = new StringBuilder("select a.exa_codigo as codigoExame, ");
			buf.append("a.exa_descricao as descricaoExame, ");
			buf.append("a.exa_sexo as sexoExame, ");
			buf.append("a.exa_horaentrada as horaEntradaExame, ");
			buf.append("a.exa_horasaida as horaSaidaExame, ");
			buf.append("a.exa_filtro as filtroExame, ");
			buf.append("a.exa_proibido as proibidoExame, ");
			buf.append("a.exa_diagnostico as diagnosticoExame, ");
			buf.append("a.exa_interferencia as interferenciaExame, ");
			buf.append("a.exa_sinonimo as sinonimoExame, ");
			buf.append("a.exa_salvaparcial as salvaParcialExame, ");
			buf.append("a.exa_idademax as idadeMaximaExame, ");
			buf.append("a.exa_idademin as idadeMinimaExame, ");
			buf.append("a.exa_idademaxtipo as tipoIdadeMaximaExame, ");
			buf.append("a.exa_idademintipo as tipoIdadeMinimaExame, ");
			buf.append("a.exa_proibidoweb as proibidoWebExame, ");
			buf.append("a.exa_qtdeamostras as quantidadeAmostrasExame, ");


			// Columns from the exam/material link; all later joins to deadline, methodology and
			// material go through this row, so an exam with no material link gets nulls in all of
			// them.
			buf.append("b.emc_default as materialPadraoExame, ");
			buf.append("b.emc_preparo as preaparoExame, ");
			buf.append("b.emc_prepamostra as preparoAmostraExame, ");
			buf.append("b.emc_inadequada as inadequadaExame, ");
			buf.append("b.prz_codigo as codigoPrazoEntrega, ");
			buf.append("b.met_codigo as codigoMetodologia, ");
			buf.append("b.emc_ordem as ordemExame, ");
			buf.append("b.emc_pagina as paginaExame, ");
			buf.append("b.emc_codigocbhpm as cbhpmExame, ");
			buf.append("b.emc_codigoamb as ambExame, ");
			buf.append("b.emc_conservacao as conservacaoExame, ");
			buf.append("b.emc_diasconserva as diasConservacaoExame, ");
			buf.append("b.emc_temperaturainicial as temperaturaInicialExame, ");
			buf.append("b.emc_temperaturafinal as temperaturaFinalExame, ");
			buf.append("b.emc_referencia as referenciaExame, ");
			buf.append("b.emc_procedimento as procedimentoExame, ");
			buf.append("b.emc_solicitarjejum as solicitarJejumExame, ");
			buf.append("b.emc_obrigamedicamento as solicitarMedicamentoExame, ");
			buf.append("b.emc_obrigadum as solicitarDUMExame, ");
			buf.append("b.emc_obrigapeso as solicitarPesoExame, ");
			buf.append("b.emc_obrigaaltura as solicitarAlturaExame, ");
			buf.append("b.emc_obrigavolume as solicitarVolumeExame, ");
			buf.append("b.emc_obrigatempodiurese as solicitarTempoDiureseExame, ");
			buf.append("b.emc_instrcoleta as instrucaoColetaExame, ");
			buf.append("b.emc_marcarexterno as marcarExternoExame, ");

			buf.append("c.prz_descricao as descricaoPrazoEntrega, ");
			buf.append("c.prz_prazo as rotinaPrazoEntrega, ");
			buf.append("c.prz_dias as diasPrazoEntrega, ");
			buf.append("c.prz_horaentrada as horaEntradaPrazoEntrega, ");
			buf.append("c.prz_horasaida as horaSaidaPrazoEntrega, ");

			buf.append("d.met_descricao as descricaoMetodologia, ");

			buf.append("e.mco_codigo as codigoMaterialColetado, ");
			buf.append("e.mco_descricao as descricaoMaterialColetado, ");
			buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetado, ");
			buf.append("e.mco_abreviatura as abreviaturaMaterialColetado, ");


			buf.append("f.set_codigo as codigoSetor, ");
			
			// Boolean sector flags become the literal texts 'Sim'/'Não' so the report prints words
			// instead of true/false.
			buf.append("CASE WHEN f.ese_printmapa = true then 'Sim' else 'Não' end as imprimirMapa, ");
			buf.append("CASE WHEN f.ese_printetqcoleta = true then 'Sim' else 'Não' end as imprimirEtqColeta, ");
			buf.append("CASE WHEN f.ese_printetqtriagem = true then 'Sim' else 'Não' end as imprimirEtqTriagem, ");
			
			buf.append("g.set_descricao as descricaoSetor, ");
			buf.append("g.set_responsavel as responsavelSetor, ");
			buf.append("g.set_cor as corSetor, ");
			buf.append("g.set_sigla as siglaSetor, ");

			buf.append("h.usr_codigo as codigoUsuario, ");
			buf.append("h.usr_nome as nomeUsuario, ");

			
			buf.append("filial.fil_codigo as codigoFilial"
					+", filial.fil_descricao as descricaoFilial"
					+", filial.fil_cnpj as cnpjFilial"
					+", filial.fil_endereco as enderecoFilial"
					+", filial.fil_complemento as complementoFilial"
					+", filial.fil_cep as cepFilial"
					+", filial.fil_fone as foneFilial"
					+", filial.fil_fax as faxFilial"
					+", filial.fil_razaosocial as razaoSocialFilial"
					+", filial.fil_cnes as CNESFilial"
					+", cidadefilial.cid_codigo as codigoCidadeFilial"
					+", cidadefilial.cid_nome as descricaoCidadeFilial"
					+", cidadefilial.cid_uf as estadoCidadeFilial"
					+",bairrofilial.bai_codigo as codigoBairroFilial"
					+", bairrofilial.bai_descricao as descricaoBairroFilial"
					+" ");
			
			buf.append("from exames a ");

			// Every join is a left join keyed on the exam's branch, so exams still appear when a
			// related row is missing.
			buf.append("left join filiais_postocoleta filial on " +
					"a.fil_codigo = filial.fil_codigo " +
					"left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
					"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			
			buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
			buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
			buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo  and b.mco_codigo = e.mco_codigo ");
			// Only the sector marked `ese_default` is joined, which keeps one sector row per
			// exam/material row for the sector grouping.
			buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
			buf.append(" left join setores g on a.fil_codigo = g.fil_codigo  and f.set_codigo = g.set_codigo ");
			buf.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");

			// The layout-method table is joined only when a filter below needs it; the methodology
			// filter reads `exl.met_codigo` only when the layout box is checked, and that case
			// always has this join.
			if (getFiltroCheck(FILTRO_LAYOUT) || getFiltroCheck(FILTRO_VALIDACAO)) {
				buf.append(" left join examelayoutmetodo exl on b.fil_codigo = exl.fil_codigo and b.exa_codigo = exl.exa_codigo and b.mco_codigo = exl.mco_codigo " );
				if (getFiltroCheck(FILTRO_VALIDACAO)) {
					// For the validation filter the layout row must also match the link's
					// methodology.
					buf.append(" and b.met_codigo = exl.met_codigo ");
					buf.append(" left join examelayout exlay on b.fil_codigo = exlay.fil_codigo and b.exa_codigo = exlay.exa_codigo and b.mco_codigo = exlay.mco_codigo and exlay.ela_padrao ");
				}
			}

			
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);

			// A null array means nothing was selected and no condition is added; e.g. materials
			// {3, 7} append " and b.mco_codigo in (3, 7) ". The selected codes are written into
			// the SQL as they come from the filter.
			String materiais[] = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
			if (materiais != null) {
				buf.append(" and b.mco_codigo in (");
				for (int i = 0; i < materiais.length; i++) {
					buf.append(materiais[i]);
					if (i < (materiais.length - 1)) {
						buf.append(", ");
					}
				}
				buf.append(") ");
			}
			
			String prazos[] = getSelecionadosFiltro(FILTRO_PRAZO, 0);
			if (prazos != null) {
				buf.append(" and b.prz_codigo in (");
				for (int i = 0; i < prazos.length; i++) {
					buf.append(prazos[i]);
					if (i < (prazos.length - 1)) {
						buf.append(", ");
					}
				}
				buf.append(") ");
			}
			
			String metodologia[] = getSelecionadosFiltro(FILTRO_METODOLOGIA, 0);
			if (metodologia != null) {
				// With "Pesquisa modelo/métodos" checked, methodology is matched against the
				// layout-method rows instead of the exam/material link.
				if (getFiltroCheck(FILTRO_LAYOUT)) {
					buf.append(" and exl.met_codigo in (");
				} else {
					buf.append(" and b.met_codigo in (");
				}
				for (int i = 0; i < metodologia.length; i++) {
					buf.append(metodologia[i]);
					if (i < (metodologia.length - 1)) {
						buf.append(", ");
					}
				}
				buf.append(") ");
			}
			
			String setor[] = getSelecionadosFiltro(FILTRO_SETOR, 0);
			if (setor != null) {
				buf.append(" and f.set_codigo in (");
				for (int i = 0; i < setor.length; i++) {
					buf.append(setor[i]);
					if (i < (setor.length - 1)) {
						buf.append(", ");
					}
				}
				buf.append(") ");
			}
			
			// "Only blocked" keeps rows where the exam or its material link is blocked; `coalesce`
			// makes a missing link count as not blocked, so such exams qualify only through
			// `exa_proibido`. "Hide blocked" needs both flags to be false, and a null
			// `emc_proibido` does not compare equal to false, so those rows are dropped.
			if (isCheckApenasProibido) {
				buf.append(" and (a.exa_proibido = true or coalesce(b.emc_proibido, false) = true) ");
			} else if (isCheckOcultarProibido) {
				buf.append(" and (a.exa_proibido = false and b.emc_proibido = false) ");
			}
			
			// Keeps only layout formats whose stored text contains an average or normal-values
			// calculation type, or a validation element that is not just blank; the matching is
			// plain case-insensitive text search on `elm_formato`.
			if (getFiltroCheck(FILTRO_VALIDACAO)) {
				buf.append(" AND (exl.elm_formato ilike '%<tipoCalculo><![CDATA[ Média ]]></tipoCalculo>%' or exl.elm_formato ilike '%<tipoCalculo><![CDATA[ Valores normais%' or ");
				buf.append(" (exl.elm_formato ilike '%<validacao><![CDATA[ %' and exl.elm_formato not ilike'%<validacao><![CDATA[  ]]></validacao>%')) ");
			}

			
			// The sector code comes first unless grouping is removed, so rows arrive sorted by the
			// field the layout groups on.
			buf.append(" order by ");
			if (!getFiltroCheck(FILTRO_REMOVERGRUPO)) {
				buf.append("f.set_codigo, ");
			}
			
			// "Página e ordem" sorts by page and then order inside the page; the other two choices
			// sort by description or by code, then by material code so each exam's materials stay
			// together.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
				buf.append("b.emc_pagina, b.emc_ordem ");
			} else {
				if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
					buf.append("a.exa_descricao");
				} else {
					buf.append("a.exa_codigo");
				}
				buf.append(", b.mco_codigo");
			}


			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			// The model and the layout query are only built when the first row exists; the
			// `do`/`while` keeps that already-read first row.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					Object valores[] = new Object[campos.length];
					// Campos de tipo de idade são convertidos para a descrição
					for (int i = 0; i < campos.length; i++) {
						// Any field whose name contains "tipo", such as `tipoIdadeMaximaExame`, is
						// read as a string and passed through `Tipos.tipoIdade`; every other field
						// keeps the JDBC object unchanged.
						valores[i] = campos[i].indexOf("tipo") >= 0 ? Tipos.tipoIdade(rs.getString(campos[i])) : rs.getObject(campos[i]);
					}
					modelo.addLine(valores);
				} while (rs.next());

				// The same statement is reused for the layout query, and assigning to `rs`
				// replaces the data result set, which has already been fully read.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());

				if (rs.next()) {
					// The preview is shown inside this form's central panel at half zoom; the
					// printer comes from the local parameter `impressoraRelatorio`.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// When the preview is closed, the panel is cleared and printing is enabled
					// again.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					
					// Filter choices passed to the layout so it can show them; list filters become
					// comma-joined codes, or an empty string when nothing was selected.
					Map<String,Object> variaveisRelatorio = new HashMap<String,Object>();
					variaveisRelatorio.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					variaveisRelatorio.put(FILTRO_LAYOUT, getFiltroCheck(FILTRO_LAYOUT));
					
					buf.delete(0, buf.length());
					
					if (materiais != null) {
						for (int i = 0; i < materiais.length; i++) {
							buf.append(materiais[i]);
							if (i < (materiais.length - 1)) {
								buf.append(", ");
							}
						}
					}
					variaveisRelatorio.put(FILTRO_MATERIAL, buf.toString());
					buf.delete(0, buf.length());
					
					if (prazos != null) {
						for (int i = 0; i < prazos.length; i++) {
							buf.append(prazos[i]);
							if (i < (prazos.length - 1)) {
								buf.append(", ");
							}
						}
					}
					variaveisRelatorio.put(FILTRO_PRAZO, buf.toString());
					buf.delete(0, buf.length());
					
					if (metodologia != null) {
						for (int i = 0; i < metodologia.length; i++) {
							buf.append(metodologia[i]);
							if (i < (metodologia.length - 1)) {
								buf.append(", ");
							}
						}
					}
					variaveisRelatorio.put(FILTRO_METODOLOGIA, buf.toString());
					buf.delete(0, buf.length());
					
					if (setor != null) {
						for (int i = 0; i < setor.length; i++) {
							buf.append(setor[i]);
							if (i < (setor.length - 1)) {
								buf.append(", ");
							}
						}
					}
					variaveisRelatorio.put(FILTRO_SETOR, buf.toString());
					
					// The flags rather than the boxes are passed, as "Sim"/"Não" text.
					variaveisRelatorio.put(FILTRO_APENAS_PROIBIDOS, isCheckApenasProibido ? "Sim" : "Não");
					variaveisRelatorio.put(FILTRO_OCULTAR_PROIBIDOS, isCheckOcultarProibido ? "Sim" : "Não");
					
					// Price decimal places and rounding come from the general parameters.
					Relatorio rel = new Relatorio(modelo, variaveisRelatorio, ParametrosGerais.getCasasPrecoExame(),
							ParametrosGerais.getArredondamentoPrecoExame());
					rel.setConfiguracao(rs.getString("rel_xml"));

					// When sector grouping is removed from the query ordering, the layout's group
					// header band "Banda3" is removed as well.
					if (getFiltroCheck(FILTRO_REMOVERGRUPO)) {
						rel.removerBandaCabecalhoGrupo("Banda3");
					}
					gerador.executar(rel);
					// Revalidation makes the central panel lay out the preview component that was
					// just added.
					panelCentro.revalidate();
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			// Closes whichever result set was read last, then the statement.
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		// Reached after both the normal path and the catch block, so the wait cursor is always
		// reset.
		setCursor(Cursor.getDefaultCursor());
	}
}
