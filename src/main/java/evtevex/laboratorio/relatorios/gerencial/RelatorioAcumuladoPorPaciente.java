/*
 * Builds and shows a per-patient summary of laboratory requisitions. The constructor registers the
 * filter widgets on the inherited report form: branch, patient, insurer, collection, destination,
 * physician, date range and ordering. imprimirPressionado, called back through the print listener,
 * turns the current selections into one grouped SQL query and copies each result row into a grid
 * model whose columns come from the static campos list. It then adds branch header data and
 * renders the report layout stored under the access module code, passing the filter selections as
 * text parameters. campos is assigned in the constructor and read during printing, so an instance
 * must exist before printing.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioAcumuladoPorPaciente extends FrmRelPadrao implements ImprimirRelatorioListener {
	
	/**
	 * Labels shown in the order combo. The selected index is used directly on camposOrdem, so both
	 * arrays must list the same choices in the same positions; for example, index 6 "Qtde
	 * requisições decrescente" selects "quantidadeRequisicoesPaciente desc".
	 */
	private final String[] ordem = {
		"Código", "Nome", "Data Ult. Requisição", "Qtde requisições", "Qtde exames", "Valor exames", 
		"Qtde requisições decrescente", "Valor exames decrescente"
	};
	/**
	 * ORDER BY expressions, most of them select-list aliases rather than table columns. The name
	 * option is lower-cased so sorting ignores letter case. This array must be at least as long as
	 * ordem, or choosing a trailing label throws ArrayIndexOutOfBoundsException while printing.
	 */
	private final String[] camposOrdem = {
		"p.pac_codigo", "lower(p.pac_nome)", "ultimaDataRequisicaoPaciente", "quantidadeRequisicoesPaciente",
		"quantidadeExamesPaciente", "valorTotalExamePaciente", "quantidadeRequisicoesPaciente desc", "valorTotalExamePaciente desc"
	};
	
	/**
	 * Filter keys used both to register and to read each widget. They are reused as parameter
	 * names in the map handed to the report generator, so renaming one also changes the name the
	 * stored layout receives.
	 */
	private final String FILTRO_FILIAL    = "filtroFilial";
	private final String FILTRO_PACIENTE  = "filtroPaciente";
	private final String FILTRO_CONVENIO  = "filtroConvenio";
	private final String FILTRO_MEDICO    = "filtroMedico";
	private final String FILTRO_COLETA    = "filtroColeta";
	private final String FILTRO_DESTINO   = "filtroDestino";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL   = "filtroDataFinal";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	
	
	/**
	 * Column names shared by the grid model and the field configurator. While printing, a name is
	 * copied from the result set only when RelatorioUtil.possuiColuna returns a non-negative value
	 * for it; otherwise that cell stays null.
	 */
	protected static String[] campos;
	
	public RelatorioAcumuladoPorPaciente() {
		// Prefixes the branch columns from Constantes.CAMPOS_FILIAL to the report-specific
		// aliases. Each constructor call replaces the shared static array.
		campos =  ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
			"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "valorExame", "valorMaterial", "valorCH", 
			"quantidadeRequisicoesPaciente", "quantidadeExamesPaciente", "ultimaDataRequisicaoPaciente",
			"valorCHOriginal", "valorCustoSimplesExameHistorico", "valorCustoSimplesExameAtual",
			"codigoPaciente", "nomePaciente", "nomeSocialPaciente", "dataNascimentoPaciente", "cpfPaciente", "sexoPaciente",
			"rgPaciente", "grupoSanguineoPaciente", "fatorRhPaciente", "emailPaciente", "foneContatoPaciente", 
			"fonePaciente", "idadePaciente", "matriculaConvenioPaciente", "valorTotalExamePaciente"
		});
		montaBarraDescricao("Relatório de acumulado por paciente", "Listagem de quantidade de exames e requisições no período agrupado por paciente", "relatorios/acumulado_paciente.jpg");
		// Registers this form as its own listener, which is how the print action reaches
		// imprimirPressionado.
		adicionaRelatorioListener(this);
		
		// The branch lookup has no restriction, so any branch can be picked. How many branches are
		// picked decides whether branch columns, joins and group-by entries are added to the
		// query.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta",
				"", 
				1, new String[] { "fil_codigo", "fil_descricao"
		}, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		// For branch type "A" or "V", the patient lookup shows only code and name; otherwise it
		// also shows the social name. Column 0 of the selection is read later and placed in
		// "p.pac_codigo in (...)".
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
			adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 
					2, new String[] { "pac_codigo", "pac_nome" }, new String[] { "Código", "Nome" },
					new int[] { 70, 0 }, false, new int[] { 70, 0 });
		} else {
			adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 
					2, new String[] { "pac_codigo", "pac_nome", "pac_nomesocial" }, new String[] { "Código", "Nome", "Nome Social" },
					new int[] { 70, 0, 0 }, false, new int[] { 70, 0, 0 });
		}
		
		// The insurer, collection and destination lookups are limited to Variaveis.filialPadrao,
		// even when the report itself covers several branches.
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
				"fil_codigo = " + Variaveis.filialPadrao, 
				1, new String[] { "con_codigo", "con_fantasia"
		}, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
			
		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
				"fil_codigo = "+Variaveis.filialPadrao,
				1, new String[] { "col_codigo", "col_descricao"
		}, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		
		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino",
				"fil_codigo = "+Variaveis.filialPadrao,
				1, new String[] { "des_codigo", "des_descricao"
		}, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		
		// Columns 0, 1 and 2 of this lookup (council, number, state) are read later as three
		// parallel arrays and matched by position to build each physician condition.
		adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico",
				"medico", "fil_codigo = "+Variaveis.filialPadrao, 
		4, new String[] {"med_conselho", "med_crm", "med_uf", "med_nome"}, 
		new String[] {"Conselho", "Número", "UF", "Nome"}, 
		new int[] {30, 70, 20, 0}, false, new int[] {0,1,2});
		
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		
		adicionaFiltroComboPopupWidth(FILTRO_ORDEM, "Ordem:", ordem, 0, 50);
		
		// The access code also selects the stored layout in relatoriosistema during printing.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	/**
	 * Builds the query from the filters, loads the rows into a model, adds branch data, and opens
	 * a preview of the stored layout. Any Exception is printed, shown through ErrorLogger and
	 * re-enables the print button. The statements are closed and the cursor is restored after the
	 * try block, so that also happens when an Exception is caught.
	 */
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();

			// Per-patient aggregates: exam rows counted, the latest requisition date, and
			// requisitions counted once each via distinct, since one requisition spans many exam
			// rows.
			buf.append("select");
			buf.append(" count(a.exa_codigo) as quantidadeExamesPaciente,");
			buf.append(" max(b.req_data) as ultimaDataRequisicaoPaciente,");
			buf.append(" count(distinct b.req_codigo) as quantidadeRequisicoesPaciente,");
			// valorExame and valorTotalExamePaciente call the same database function with
			// identical arguments except the eighth, false here and true below. The price
			// decimals, the rounding mode and the methodology flag are inlined as literals. The
			// rounding mode is passed as an ordinal, so the enum declaration order must stay the
			// same.
			buf.append(" sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, ");
			buf.append("a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, ");
			buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, ");
			buf.append("d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, ");
			buf.append("d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, ");
			buf.append("d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, ");
			buf.append("d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
			buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo");
			buf.append(")) as valorExame,");
			buf.append(" sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, ");
			buf.append("a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, ");
			buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, ");
			buf.append("d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, ");
			buf.append("d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, ");
			buf.append("d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, ");
			buf.append("d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
			buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo");
			buf.append(")) as valorTotalExamePaciente,");
			// Plain sums over exam rows. The current simple cost comes through a left join, so an
			// exam with no examematcoleta row adds a null, which SQL sum ignores.
			buf.append(" sum(a.exr_vlrmaterial) as valorMaterial,");
			buf.append(" sum(a.exr_vlrchexame) as valorCHOriginal,");
			buf.append(" sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH,");
			buf.append(" sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico,");
			buf.append(" sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual,");
			// Each patient column selected here must also appear in the group by below, or the
			// query fails.
			buf.append(" p.pac_codigo as codigoPaciente,");
			buf.append(" p.pac_nome as nomePaciente,");
			buf.append(" p.pac_nomesocial as nomeSocialPaciente,");
			buf.append(" p.pac_datanasc as dataNascimentoPaciente,");
			buf.append(" p.pac_cpf as cpfPaciente,");
			buf.append(" p.pac_sexo as sexoPaciente,");
			buf.append(" p.pac_rg as rgPaciente,");
			buf.append(" p.pac_grpsangue as grupoSanguineoPaciente,");
			buf.append(" p.pac_fatorrh as fatorRhPaciente,");
			buf.append(" p.pac_email as emailPaciente,");
			buf.append(" p.pac_fonecontato as foneContatoPaciente,");
			buf.append(" p.pac_fone as fonePaciente,");
			buf.append(" p.pac_idade as idadePaciente,");
			buf.append(" p.pac_matricconv as matriculaConvenioPaciente ");
			
			// Branch columns are added only when zero or one branch is selected. The same test
			// guards the joins and the group-by entries, and all three must stay in step: a branch
			// column without its join or grouping breaks the query.
			if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) || (getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)) {
				buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, ");
				buf.append("filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
				buf.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
				buf.append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, ");
				buf.append("cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, ");
				buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");
			}
			
			// The inner joins to requisicao and paciente drop exam rows without a matching
			// requisition or patient. The remaining left joins keep the exam even when insurer,
			// sector or material rows are missing. Every join also matches fil_codigo.
			buf.append("from examerequisicao a");
			buf.append(" join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
			buf.append(" join paciente p on a.fil_codigo = p.fil_codigo and b.pac_codigo = p.pac_codigo");
			buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo");
			buf.append(" left join examematcoleta examatcol on c.fil_codigo = examatcol.fil_codigo and c.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo");
			buf.append(" left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo");
			// Only sector rows flagged ese_default join here.
			buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true");
			buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo");
			buf.append(" left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo" );
			
			if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) || (getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)) {
				buf.append(" left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo");
				buf.append(" left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo");
				buf.append(" left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo");
			}
			
			StringBuilder bufWhere = new StringBuilder();
			
			// With no branch selected, the default branch is used. filiais is reused for the
			// report parameter, so that parameter then shows the default branch code.
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais == null) {
				filiais = new String[] { Variaveis.filialPadrao };
			}
			
			// Codes are written into the IN list as-is, without quotes. With selections 1 and 3
			// this yields " where a.fil_codigo in (1, 3) ".
			bufWhere.append(" where a.fil_codigo in (");
			for (int i = 0; i < filiais.length; i++) {
				bufWhere.append(filiais[i]);
				if (i < filiais.length - 1) {
					bufWhere.append(", ");
				}
			}
			bufWhere.append(") ");
			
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
			
			String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
			if (paciente != null) {
				bufWhere.append(" and p.pac_codigo in (");
				for (int i = 0; i < paciente.length; i++) {
					bufWhere.append(paciente[i]);
					if (i < paciente.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			
			// The physician condition is added only when the number selected is at most
			// ParametrosGerais.getQuantidadeMaximoFiltroAvancado(). For example, with a limit of
			// 50 and 60 picked, no physician restriction is applied, yet all 60 still appear in
			// the report parameter. Each physician becomes one (council, number, state) triple,
			// and the triples are joined with OR.
			String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
			String[] medico   = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
			String[] medicoUf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
			if ((medico != null) && (medico.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado())) {
				bufWhere.append(" and (");
				for (int i = 0; i < medico.length; i++) {
					bufWhere.append("(b.med_conselho = '"); bufWhere.append(StringUtil.textoDBEscape(conselho[i])); bufWhere.append("'");
					bufWhere.append(" and b.med_crm = '");     bufWhere.append(StringUtil.textoDBEscape(medico[i]));   bufWhere.append("'");
					bufWhere.append(" and b.med_uf = '");      bufWhere.append(StringUtil.textoDBEscape(medicoUf[i])); bufWhere.append("')");
					if (i < medico.length - 1) {
						bufWhere.append(" or ");
					}
				}
				bufWhere.append(") ");
			}
			
			// Collection and destination codes pass through textoDBEscape but are still written
			// without quotes.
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
			
			String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
			if (destinos != null) {
				bufWhere.append(" and b.des_codigo in (");
				for (int i = 0; i < destinos.length; i++) {
					bufWhere.append(StringUtil.textoDBEscape(destinos[i]));
					if (i < destinos.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			
			// A date bound is added only when verificaData accepts the field. It is formatted as
			// MM/dd/yyyy inside a quoted literal, and both bounds are inclusive.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				bufWhere.append(" and b.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).
				append("'");
			}
			
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				bufWhere.append(" and b.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).
				append("'");
			} 
			
			// Deleted requisitions and deleted exam rows are excluded in every case.
			bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
			
            buf.append(bufWhere.toString());

            buf.append(" group by ");

            // Branch grouping uses the same condition as the select and join blocks above.
            if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) || (getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1)) {
                buf.append("filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
            }
            
        	buf.append("p.pac_codigo, ");
        	buf.append("p.pac_nome, ");
        	buf.append("p.pac_nomesocial, ");
        	buf.append("p.pac_datanasc, ");
        	buf.append("p.pac_cpf, ");
        	buf.append("p.pac_sexo, ");
        	buf.append("p.pac_rg, ");
        	buf.append("p.pac_grpsangue, ");
        	buf.append("p.pac_fatorrh, ");
        	buf.append("p.pac_email, ");
        	buf.append("p.pac_fonecontato, ");
        	buf.append("p.pac_fone, ");
        	buf.append("p.pac_idade, ");
        	buf.append("p.pac_matricconv ");
            
            buf.append(" order by ");
            // The combo index picks the ORDER BY expression; see camposOrdem.
            buf.append(camposOrdem[getFiltroComboIndice(FILTRO_ORDEM)]);
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			// An empty result shows a warning and re-enables printing without opening any layout.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				
				do {
					// Each row array is indexed like campos, so cell i belongs to column
					// campos[i].
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						if (RelatorioUtil.possuiColuna(rs, campos[i]) >= 0) {
							o[i] = rs.getObject(campos[i]);
						}
					}
					modelo.addLine(o);
				} while (rs.next());
				
				// The header branch is the single selected branch; otherwise it is the default
				// branch, including when several branches are selected.
				String codigoFilial = Variaveis.filialPadrao;
				if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) != null) && (getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1)) {
					codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
				}
				
				// pegaDadosFilial receives st, which is then reused for the layout query. Under
				// JDBC, executing on a statement closes its previous ResultSet, which is harmless
				// here because all rows were already copied into the model.
				Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);		
				RelatorioUtil.preencheDadosFilial(regFilial, modelo);
				
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				
				rs = Conexao.executeQuery(st, buf.toString());
				if(rs.next()) {
					// The printer comes from local parameters. The preview opens at half zoom
					// inside panelCentro, and closing it clears the panel and re-enables the print
					// button.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					
					// Parameters for the layout: the order label, the raw date values, and
					// comma-joined selections. A filter with nothing selected gives an empty
					// string, except branch, which falls back to the default. Physicians are
					// written as "council: number (state)", for example "CRM: 1234 (SP)".
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_FILIAL, buf.toString());
					
					buf.delete(0, buf.length());
					if (convenio != null) {
						for (int i = 0; i < convenio.length; i++) {
							buf.append(convenio[i]);
							if (i < convenio.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_CONVENIO, buf.toString());
					
					buf.delete(0, buf.length());
					if (medico != null) {
						for (int i = 0; i < medico.length; i++) {
							buf.append(conselho[i]);
							buf.append(": ");
							buf.append(medico[i]);
							buf.append(" (");
							buf.append(medicoUf[i]);
							buf.append(")");
							if (i < medico.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_MEDICO, buf.toString());
					
					buf.delete(0, buf.length());
					if (coletas != null) {
						for (int i = 0; i < coletas.length; i++) {
							buf.append(coletas[i]);
							if (i < coletas.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_COLETA, buf.toString());
					
					buf.delete(0, buf.length());
					if (destinos != null) {
						for (int i = 0; i < destinos.length; i++) {
							buf.append(destinos[i]);
							if (i < destinos.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_DESTINO, buf.toString());
			
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
			
					panelCentro.revalidate();
				} else {
					// If no layout row exists for the access code, printing is simply re-enabled
					// with no message.
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
			}
			// Closes whichever result set rs last held: the layout query when rows were found,
			// otherwise the empty main query.
			rs.close();
		} catch(Exception e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioAcumuladoPacientes");
			habilitaBotaoImprimir(true);
		}
		
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Parsed from a string literal, so the leading zero is dropped from the long value. The
	 * constructor uses this code, and it is also the rel_codigo looked up for the layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0880301400");
	}
	
	/**
	 * Module code given to setModuloConfigurar in the constructor, alongside campos as the
	 * configurable fields.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0880301401");
	}
}
