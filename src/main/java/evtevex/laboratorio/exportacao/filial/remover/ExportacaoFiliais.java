/*
 * Provides a Swing screen that exports registry records ("cadastros") from the current branch,
 * Variaveis.filialPadrao, to a destination branch the user types or looks up. Each exportable
 * registry is a FiltroExportaFilial that names its table, key columns and display columns.
 * montaTela wires each filter to Dependencia objects, which are referenced tables that can chain
 * further through sub-dependencies, and to Agregada objects, which are extra tables with their own
 * column lists. The user moves filters from the left list to the right list and picks items
 * through the button each filter shows under the right list, then presses Exportar.
 * validarEExportar checks the branch and the selection, swaps the centre panel for a log area, and
 * starts an ExportaFilial thread. That thread's start and end callbacks toggle the buttons and the
 * elapsed-time clock.
 */
package evtevex.laboratorio.exportacao.filial.remover;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.exportacao.thread.ExportaFilial;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.Tempo;
import evtevex.util.ThreadListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Extends FrmPadrao for the screen frame and its F2 hook. As ActionListener it serves the move,
 * export, stop and close buttons. As ThreadListener it is registered on each ExportaFilial, so
 * that run's start and end reach iniciouExecucao and terminouExecucao.
 */
public class ExportacaoFiliais extends FrmPadrao implements ActionListener, ThreadListener {

	/**
	 * GridBagLayout of panelFiltros. The shared constraints object is reused for that panel's
	 * three columns in montaTela, so a setting made for one column carries into the next unless it
	 * is reassigned.
	 */
	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	/**
	 * actionPerformed has no branch for this button; its work is done by the anonymous listener
	 * jbInit adds, which calls selecionarTodos.
	 */
	private JButton buttonTodos = ComponenteFactory.novoJButton(
			"Selecionar Todos", 'T', this, null, null, true);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F',
			this, null, null, true);
	/**
	 * Its only branch in actionPerformed runs validarEExportar. It is disabled while an export
	 * runs and re-enabled by terminouExecucao, or by the catch block when the export fails to
	 * start.
	 */
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar",
			'E', this, null, null, true);
	/**
	 * Parar is enabled by iniciouExecucao and disabled again by terminouExecucao, so it is only
	 * usable while an ExportaFilial run is active.
	 */
	private JButton buttonParar = ComponenteFactory.novoJButton("Parar", 'P',
			this, null, null, false);
	/**
	 * Both bars are handed to ExportaFilial, which drives them during the run. setStringPainted in
	 * montaTela shows their text over the bar.
	 */
	private JProgressBar progressoTotal = new JProgressBar();
	private JProgressBar progressoAtual = new JProgressBar();
	/**
	 * Shows elapsed time. The tempo field is built on this label and is started and stopped along
	 * with each export run.
	 */
	private JLabel labelTempo = new JLabel("00:00:00");
	/**
	 * Log area that ExportaFilial appends to. mostraPainelTexto puts its scroll pane in the CENTER
	 * slot in place of panelFiltros for the length of a run.
	 */
	private JTextArea texto = new JTextArea();
	private JScrollPane scrolltexto = new JScrollPane(texto);
	private JPanel panelEsquerda = new JPanel(new BorderLayout());
	private JPanel panelDireita = new JPanel(new BorderLayout());
	/**
	 * Three-column body: available filters, the move buttons, and chosen filters. It is built at
	 * the end of montaTela.
	 */
	private JPanel panelFiltros = new JPanel(grid);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Footer stacks three parts: the destination-branch row (NORTH), the progress block (CENTER)
	 * and the button row (SOUTH).
	 */
	private JPanel panelRodape = new JPanel(new BorderLayout());
	private JPanel panelProgresso = new JPanel(new GridBagLayout());
	private JPanel panelFilial = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * modelEsquerda holds filters still available and modelDireita holds those chosen for export.
	 * Every move path in actionPerformed and selecionarTodos removes a filter from one model and
	 * adds it to the other, so a filter sits in only one list at a time.
	 */
	private ModeloList modelEsquerda = new ModeloList();
	private ModeloList modelDireita = new ModeloList();
	/**
	 * Raw JList views over the two models. Selection index is what the move buttons and the
	 * right-list listener read.
	 */
	private JList listEsquerda = new JList<>(modelEsquerda);
	private JList listDireita = new JList<>(modelDireita);
	/**
	 * Holds the getBotaoFiltrar button of the filter selected in the right list. It starts hidden
	 * and is shown by the right list's selection listener.
	 */
	private JPanel panelBotaoFiltro = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	// Filial de destino
	TTextField textoFilial = new TTextField(5, TTextField.INTEIRO);
	/**
	 * The destination branch is entered as a whole number in textoFilial, which validarEExportar
	 * reads and checks before any export starts.
	 */
	JLabel labelFilial = new JLabel("Filial de destino:");
	/**
	 * Lookup button for the destination branch. pressioneiF2 clicks it programmatically when
	 * textoFilial has focus.
	 */
	JButton botaoPesquisaFilial = new JButton();
	// Fim filial de destino

	private JPanel panelDivisor = new JPanel(new GridBagLayout());
	/**
	 * The four move buttons use zero margins and a fixed 28x28 size, set in montaTela, so the ">>"
	 * and "<<" labels fit in the narrow divider column.
	 */
	private JButton buttonEnviarUm = ComponenteFactory.novoJButton(">", this);
	private JButton buttonRemoverUm = ComponenteFactory.novoJButton("<", this);
	private JButton buttonEnviarTodos = ComponenteFactory.novoJButton(">>",
			this);
	private JButton buttonRemoverTodos = ComponenteFactory.novoJButton("<<",
			this);

	/**
	 * Started in iniciouExecucao and stopped in terminouExecucao and by Parar. It is bound to
	 * labelTempo at construction.
	 */
	private Tempo tempo = new Tempo(labelTempo);

	/**
	 * Null until the first export starts. The Parar branch checks for null before calling parar,
	 * because the button could act before any run exists.
	 */
	private ExportaFilial exportaFilial;

	// tabela de cadastro -> campo chave
	private Hashtable<String, String> tabcadastro_chave = new Hashtable<String, String>();

	//@formatter:off
	FiltroExportaFilial cidade = new FiltroExportaFilial(
			"Cidade", "cidades",
			new String[] { "cid_codigo" },
			new String[] { "cid_codigo", "cid_nome", "cid_uf" },
			new String[] { "cid_codigo", "cid_nome" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	/**
	 * Every filter gets a title, a table name, key columns, two column lists, header texts, column
	 * widths and two ints. In the plain cases, such as this one, both column lists are identical
	 * and there is one header and one width per column, with width 0 on the last.
	 */
	FiltroExportaFilial bairro = new FiltroExportaFilial(
			"Bairro", "bairro",
			new String[] { "bai_codigo" },
			new String[] { "bai_codigo", "bai_descricao" },
			new String[] { "bai_codigo", "bai_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial ala = new FiltroExportaFilial(
			"Ala", "alahospital",
			new String[] { "ala_codigo" },
			new String[] { "ala_codigo", "ala_descricao" },
			new String[] { "ala_codigo", "ala_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial coleta = new FiltroExportaFilial(
			"Coleta", "coletas",
			new String[] { "col_codigo" },
			new String[] { "col_codigo", "col_descricao" },
			new String[] { "col_codigo", "col_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial destino = new FiltroExportaFilial(
			"Destino", "destino",
			new String[] { "des_codigo" },
			new String[] { "des_codigo", "des_descricao" },
			new String[] { "des_codigo", "des_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	/**
	 * The key here is fer_dia rather than a code column, and its first column is given 85 instead
	 * of 70 to match the "Data" header.
	 */
	FiltroExportaFilial feriado = new FiltroExportaFilial(
			"Feriado", "feriados",
			new String[] { "fer_dia" },
			new String[] { "fer_dia", "fer_motivo" },
			new String[] { "fer_dia", "fer_motivo" },
			new String[] { "Data", "Motivo" }, new int[] { 85, 0 }, 1, 1);

	FiltroExportaFilial situacao = new FiltroExportaFilial(
			"Situação", "situacao",
			new String[] { "sit_codigo" },
			new String[] { "sit_codigo", "sit_descricao" },
			new String[] { "sit_codigo", "sit_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial unidadeSaude = new FiltroExportaFilial(
			"Unidade de saúde", "unidadesaude",
			new String[] { "uns_codigo" },
			new String[] { "uns_codigo", "uns_descricao" },
			new String[] { "uns_codigo", "uns_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial setor = new FiltroExportaFilial(
			"Setor", "setores",
			new String[] { "set_codigo" },
			new String[] { "set_codigo", "set_descricao" },
			new String[] { "set_codigo", "set_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial metodologia = new FiltroExportaFilial(
			"Metodologia", "metodologia",
			new String[] { "met_codigo" },
			new String[] { "met_codigo", "met_descricao" },
			new String[] { "met_codigo", "met_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial matcoletado = new FiltroExportaFilial(
			"Mat. Coletado", "materialcoleta",
			new String[] { "mco_codigo" },
			new String[] { "mco_codigo", "mco_descricao" },
			new String[] { "mco_codigo", "mco_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial tipomatcoletado = new FiltroExportaFilial(
			"Tipo Mat. Coletado", "tipomaterialcoleta",
			new String[] { "tmc_codigo" },
			new String[] { "tmc_codigo", "tmc_descricao" },
			new String[] { "tmc_codigo", "tmc_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial recipiente = new FiltroExportaFilial(
			"Recipiente", "recipientes",
			new String[] { "rec_codigo" },
			new String[] { "rec_codigo", "rec_descricao" },
			new String[] { "rec_codigo", "rec_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial historico = new FiltroExportaFilial(
			"Histórico", "historicos",
			new String[] { "his_codigo" },
			new String[] { "his_codigo", "his_descricao" },
			new String[] { "his_codigo", "his_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	/**
	 * Three-part key, with conselho, crm and uf all needed to identify a row. The two trailing
	 * ints are 3 and 1 here instead of the usual 1 and 1. The same three columns are the leading
	 * columns of the medico Agregada tables built in montaTela.
	 */
	FiltroExportaFilial medico = new FiltroExportaFilial(
			"Médico", "medico",
			new String[] { "med_conselho", "med_crm", "med_uf" }, 
			new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, 
			new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, 
			new String[] { "Cons.", "Código", "Estado", "Nome" }, 
			new int[] { 30, 70, 50, 0 }, 3, 1);

	FiltroExportaFilial especialidade = new FiltroExportaFilial(
			"Especialidade", "especialidades",
			new String[] { "esp_codigo" },
			new String[] { "esp_codigo", "esp_descricao" },
			new String[] { "esp_codigo", "esp_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial grupo = new FiltroExportaFilial(
			"Grupo", "grupo",
			new String[] { "grp_codigo" },
			new String[] { "grp_codigo", "grp_descricao" },
			new String[] { "grp_codigo", "grp_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial prazoentrega = new FiltroExportaFilial(
			"Prazo de Entrega", "prazoentrega",
			new String[] { "prz_codigo" },
			new String[] { "prz_codigo", "prz_descricao" },
			new String[] { "prz_codigo", "prz_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial modelo = new FiltroExportaFilial(
			"Modelo", "layout",
			new String[] { "lay_codigo" },
			new String[] { "lay_codigo", "lay_descricao" },
			new String[] { "lay_codigo", "lay_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial interfaces = new FiltroExportaFilial(
			"Interface", "interface",
			new String[] { "int_codigo" },
			new String[] { "int_codigo", "int_descricao" },
			new String[] { "int_codigo", "int_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial exame = new FiltroExportaFilial(
			"Exame", "exames",
			new String[] { "exa_codigo" },
			new String[] { "exa_codigo", "exa_descricao" },
			new String[] { "exa_codigo", "exa_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial labExterno = new FiltroExportaFilial(
			"Lab. Externo", "labexterno",
			new String[] { "lae_codigo" },
			new String[] { "lae_codigo", "lae_descricao" },
			new String[] { "lae_codigo", "lae_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial banco = new FiltroExportaFilial(
			"Banco", "banco",
			new String[] { "bac_codigo" },
			new String[] { "bac_codigo", "bac_descricao" },
			new String[] { "bac_codigo", "bac_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	/**
	 * Two-part key that includes bac_codigo. montaTela also gives this filter the banco
	 * dependency, and the dagencia Dependencia chains to dbanco the same way.
	 */
	FiltroExportaFilial agencia = new FiltroExportaFilial(
			"Agência", "agencia",
			new String[] { "age_codigo", "bac_codigo" },
			new String[] { "age_codigo", "bac_codigo", "age_descricao" },
			new String[] { "age_codigo", "bac_codigo", "age_descricao" }, 
			new String[] { "Código", "Banco", "Descrição" }, 
			new int[] { 70, 50, 0 }, 1, 1);

	FiltroExportaFilial hispadrao = new FiltroExportaFilial(
			"Histórico Padrão", "historicopadrao",
			new String[] { "hpa_codigo" },
			new String[] { "hpa_codigo", "hpa_descricao" },
			new String[] { "hpa_codigo", "hpa_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial origemFinanceira = new FiltroExportaFilial(
			"Origem Financeira", "origemplanocusto",
			new String[] { "opc_codigo" },
			new String[] { "opc_codigo", "opc_descricao" },
			new String[] { "opc_codigo", "opc_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	/**
	 * The key is the reduced code cco_reduzido. Of the tables it depends on, planoconta and
	 * centrocusto are also keyed by a "reduzido" column, as their own filters and Dependencia
	 * objects show.
	 */
	FiltroExportaFilial conta = new FiltroExportaFilial(
			"Conta", "contacorrente",
			new String[] { "cco_reduzido" },
			new String[] { "cco_reduzido", "cco_conta", "cco_titular" },
			new String[] { "cco_reduzido", "cco_conta", "cco_titular" }, 
			new String[] { "Código", "Conta", "Titular" }, 
			new int[] { 70, 100, 0 }, 1, 1);

	FiltroExportaFilial planoconta = new FiltroExportaFilial(
			"Plano de Conta", "planoconta",
			new String[] { "plc_reduzido" },
			new String[] { "plc_reduzido", "plc_conta", "plc_descricao" },
			new String[] { "plc_reduzido", "plc_conta", "plc_descricao" }, 
			new String[] { "Código", "Conta", "Descrição" }, 
			new int[] { 70, 150, 0 }, 1, 1);

	FiltroExportaFilial centrocusto = new FiltroExportaFilial(
			"Centro de custo", "centrocusto",
			new String[] { "ccu_reduzido" },
			new String[] { "ccu_reduzido", "ccu_conta", "ccu_descricao" },
			new String[] { "ccu_reduzido", "ccu_conta", "ccu_descricao" }, 
			new String[] { "Código", "Conta", "Descrição" },
			new int[] { 70, 150, 0 }, 1, 1);

	FiltroExportaFilial tipomaterial = new FiltroExportaFilial(
			"Tipo de Material", "tipomaterial",
			new String[] { "tpm_codigo" },
			new String[] { "tpm_codigo", "tpm_descricao" },
			new String[] { "tpm_codigo", "tpm_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial unidademedida = new FiltroExportaFilial(
			"Unidade de Medida", "unidademedida",
			new String[] { "unm_codigo" },
			new String[] { "unm_codigo", "unm_descricao" },
			new String[] { "unm_codigo", "unm_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial material = new FiltroExportaFilial(
			"Material", "material",
			new String[] { "mat_codigo" },
			new String[] { "mat_codigo", "mat_descricao" },
			new String[] { "mat_codigo", "mat_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial prioridade = new FiltroExportaFilial(
			"Prioridade", "prioridade",
			new String[] { "pri_codigo" },
			new String[] { "pri_codigo", "pri_descricao" },
			new String[] { "pri_codigo", "pri_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial tabelapreco = new FiltroExportaFilial(
			"Tabela de Preços", "tabelaprecoexames",
			new String[] { "tpe_codigo" },
			new String[] { "tpe_codigo", "tpe_descricao" },
			new String[] { "tpe_codigo", "tpe_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial convenio = new FiltroExportaFilial(
			"Convênio", "convenios",
			new String[] { "con_codigo" },
			new String[] { "con_codigo", "con_fantasia" },
			new String[] { "con_codigo", "con_fantasia" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial principioativo = new FiltroExportaFilial(
			"Princípio Ativo", "principios",
			new String[] { "prc_codigo" },
			new String[] { "prc_codigo", "prc_descricao" },
			new String[] { "prc_codigo", "prc_descricao" }, 
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial medicamento = new FiltroExportaFilial(
			"Medicamento", "medicamentos",
			new String[] { "mto_codigo" },
			new String[] { "mto_codigo", "mto_descricao", "mto_fabricante" },
			new String[] { "mto_codigo", "mto_descricao", "mto_fabricante" },
			new String[] { "Código", "Descrição", "Fabricante" }, 
			new int[] { 70, 0, 150 }, 1, 1);

	/**
	 * Shares the agrupaexameconvenio table with examerequisicao. The two are told apart by the
	 * aec_tipo WHERE condition added in montaTela ('F' here, 'R' there). Seven headers against
	 * four columns works out because three joins in montaTela add exa_descricao, mco_abreviatura
	 * and con_fantasia: 4 + 3 = 7.
	 */
	FiltroExportaFilial examefaturamento = new FiltroExportaFilial(
			"Exame - Agrupamento Faturamento", "agrupaexameconvenio",
			new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
			new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
			new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" }, 
			new String[] { "Exame", "Mat.", "Conv.", "Tipo", "Descrição", "Material", "Convênio" }, 
			new int[] { 70, 30, 35, 35, 0, 70, 0 }, 4, 1);

	/**
	 * Same table, keys and columns as examefaturamento, with the 'R' aec_tipo condition in
	 * montaTela. Its headers likewise count four own columns plus three join columns.
	 */
	FiltroExportaFilial examerequisicao = new FiltroExportaFilial(
			"Exame - Agrupamento Requisicao", "agrupaexameconvenio",
			new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
			new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
			new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" }, 
			new String[] { "Exame", "Mat.", "Conv.", "Tipo","Descrição", "Material", "Convênio" }, 
			new int[] { 70, 30, 35, 35, 0, 70, 0 }, 4, 1);

	/**
	 * Four headers for two columns: the convenios and situacao joins in montaTela add con_fantasia
	 * and sit_descricao, giving "Fantasia" and "Descrição".
	 */
	FiltroExportaFilial examesituacao = new FiltroExportaFilial(
			"Exame - Agrupamento Situação", "agrupasituacao",
			new String[] { "con_codigo", "sit_codigo" },
			new String[] { "con_codigo", "sit_codigo" },
			new String[] { "con_codigo", "sit_codigo" },
			new String[] { "Convênio", "Situação", "Fantasia", "Descrição" },
			new int[] { 70, 70, 0, 0 }, 1, 1);

	FiltroExportaFilial paciente = new FiltroExportaFilial(
			"Paciente", "paciente",
			new String[] { "pac_codigo" },
			new String[] { "pac_codigo", "pac_nome" },
			new String[] { "pac_codigo", "pac_nome" },
			new String[] { "Código", "Nome" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial motivoalteracao = new FiltroExportaFilial(
			"Motivo alteração", "motivoalteracao",
			new String[] { "mva_codigo" },
			new String[] { "mva_codigo", "mva_descricao" },
			new String[] { "mva_codigo", "mva_descricao" },
			new String[] { "Código", "Descrição" },	new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial motivoscancelamentos = new FiltroExportaFilial(
			"Motivos cancelamentos", "motivoscancelamentos",
			new String[] { "mov_codigo" },
			new String[] { "mov_codigo", "mov_descricao" },
			new String[] { "mov_codigo", "mov_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial motivodecontato = new FiltroExportaFilial(
			"Motivo de contato", "motivocontato",
			new String[] { "mct_codigo" },
			new String[] { "mct_codigo", "mct_descricao" },
			new String[] { "mct_codigo", "mct_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial serie = new FiltroExportaFilial(
			"Séries", "series",
			new String[] { "ser_codigo" },
			new String[] { "ser_codigo", "ser_descricao" },
			new String[] { "ser_codigo", "ser_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial formaPagamento = new FiltroExportaFilial(
			"Forma de pagamento", "formapagto",
			new String[] { "fpg_codigo" },
			new String[] { "fpg_codigo", "fpg_descricao" },
			new String[] { "fpg_codigo", "fpg_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial rota = new FiltroExportaFilial(
			"Rota", "rota",
			new String[] { "rot_codigo" },
			new String[] { "rot_codigo", "rot_descricao" },
			new String[] { "rot_codigo", "rot_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial taxa = new FiltroExportaFilial(
			"Taxa", "taxa",
			new String[] { "tax_codigo" },
			new String[] { "tax_codigo", "tax_descricao" },
			new String[] { "tax_codigo", "tax_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial origemNC = new FiltroExportaFilial(
			"Origem de não conformidade", "origemnaoconformidade",
			new String[] { "onc_codigo" },
			new String[] { "onc_codigo", "onc_descricao" },
			new String[] { "onc_codigo", "onc_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial procedenciaNC = new FiltroExportaFilial(
			"Procedência de não conformidade", "procedencianaoconformidade",
			new String[] { "pnc_codigo" },
			new String[] { "pnc_codigo", "pnc_descricao" },
			new String[] { "pnc_codigo", "pnc_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial acaoNC = new FiltroExportaFilial(
			"Ação de não conformidade", "acaonaoconformidade",
			new String[] { "anc_codigo" },
			new String[] { "anc_codigo", "anc_descricao" },
			new String[] { "anc_codigo", "anc_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial salaatendimento = new FiltroExportaFilial(
			"Sala Atendimento", "salaatendimento",
			new String[] { "sal_codigo" },
			new String[] { "sal_codigo", "sal_descricao" },
			new String[] { "sal_codigo", "sal_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial celulaestoque = new FiltroExportaFilial(
			"Célula estoque", "celulaestoque",
			new String[] { "cel_codigo" },
			new String[] { "cel_codigo", "cel_descricao" },
			new String[] { "cel_codigo", "cel_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial servico = new FiltroExportaFilial(
			"Serviço", "servico",
			new String[] { "svc_codigo" },
			new String[] { "svc_codigo", "svc_descricao" },
			new String[] { "svc_codigo", "svc_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial embalagem = new FiltroExportaFilial(
			"Embalagem", "embalagemproduto",
			new String[] { "emb_codigo" },
			new String[] { "emb_codigo", "emb_descricao" },
			new String[] { "emb_codigo", "emb_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial geladeira = new FiltroExportaFilial(
			"Geladeira", "geladeiras",
			new String[] { "gel_codigo" },
			new String[] { "gel_codigo", "gel_descricao" },
			new String[] { "gel_codigo", "gel_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);
	
	FiltroExportaFilial especie = new FiltroExportaFilial(
			"Espécie", "especie",
			new String[] { "epc_codigo" },
			new String[] { "epc_codigo", "epc_descricao" },
			new String[] { "epc_codigo", "epc_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);
	
	/**
	 * Composite key: rac_codigo is scoped by the species code epc_codigo. montaTela gives this
	 * filter the despecie dependency, and draca also chains to despecie.
	 */
	FiltroExportaFilial raca = new FiltroExportaFilial(
			"Raça", "raca",
			new String[] { "epc_codigo", "rac_codigo" },
			new String[] { "epc_codigo", "rac_codigo", "rac_descricao" },
			new String[] { "epc_codigo", "rac_codigo", "rac_descricao" },
			new String[] { "Espécie", "Código", "Descrição" }, new int[] { 50, 70, 0 }, 2, 2);
	
	FiltroExportaFilial estante = new FiltroExportaFilial(
			"Estante", "estantes",
			new String[] { "ett_codigo" },
			new String[] { "ett_codigo", "ett_identificador" },
			new String[] { "ett_codigo", "ett_identificador" },
			new String[] { "Código", "Identificador" }, new int[] { 70, 0 }, 1, 1);
	
	FiltroExportaFilial entidade = new FiltroExportaFilial(
			"Entidade", "entidade",
			new String[] { "ent_codigo" },
			new String[] { "ent_codigo", "ent_fantasia" },
			new String[] { "ent_codigo", "ent_fantasia" },
			new String[] { "Código", "Fantasia" }, new int[] { 70, 0 }, 1, 1);
	
	/**
	 * This filter and the other external-lab exam filters that follow all lead their key with
	 * lae_codigo. montaTela attaches dlabExterno to each of them.
	 */
	FiltroExportaFilial examesalvaro = new FiltroExportaFilial(
			"Álvaro", "examesalvaro",
			new String[] { "lae_codigo", "alv_codexame", "alv_codmaterial" },
			new String[] { "lae_codigo", "alv_codexame", "alv_codmaterial", "alv_descricaoexame" },
			new String[] { "lae_codigo", "alv_codexame", "alv_codmaterial", "alv_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Material", "Descrição" }, 
			new int[] { 70, 70, 0 }, 2, 2);
	
	FiltroExportaFilial examesbalague = new FiltroExportaFilial(
			"Balague", "examesbalague",
			new String[] { "lae_codigo", "bal_codexame" },
			new String[] { "lae_codigo", "bal_codexame", "bal_descricaoexame" },
			new String[] { "lae_codigo", "bal_codexame", "bal_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Descrição" }, 
			new int[] { 70, 70, 0 }, 2, 2);
	
	FiltroExportaFilial examesdelta = new FiltroExportaFilial(
			"Delta", "examesdelta",
			new String[] { "lae_codigo", "del_codexame" },
			new String[] { "lae_codigo", "del_codexame", "del_descricaoexame" },
			new String[] { "lae_codigo", "del_codexame", "del_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Descrição" }, 
			new int[] { 70, 70, 0 }, 2, 2);
	
	FiltroExportaFilial examesmatrix = new FiltroExportaFilial(
			"Matrix", "examesmatrix",
			new String[] { "lae_codigo", "mar_codexame" },
			new String[] { "lae_codigo", "mar_codexame", "mar_descricaoexame" },
			new String[] { "lae_codigo", "mar_codexame", "mar_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Descrição" }, 
			new int[] { 70, 70, 0 }, 2, 2);
	
	FiltroExportaFilial examespardini = new FiltroExportaFilial(
			"Pardini", "examespardini",
			new String[] { "lae_codigo", "ehp_codexame", "ehp_codmaterial" },
			new String[] { "lae_codigo", "ehp_codexame", "ehp_codmaterial", "ehp_descricaoexame" },
			new String[] { "lae_codigo", "ehp_codexame", "ehp_codmaterial", "ehp_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Material", "Descrição" }, 
			new int[] { 70, 70, 70, 0 }, 3, 3);
	
	FiltroExportaFilial examesreacao = new FiltroExportaFilial(
			"Reação", "examesreacao",
			new String[] { "lae_codigo", "rea_codexame", "rea_codmaterial" },
			new String[] { "lae_codigo", "rea_codexame", "rea_codmaterial", "rea_descricaoexame" },
			new String[] { "lae_codigo", "rea_codexame", "rea_codmaterial", "rea_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Material", "Descrição" }, 
			new int[] { 70, 70, 70, 0 }, 3, 3);
	
	FiltroExportaFilial examesrede = new FiltroExportaFilial(
			"Rede", "examesrede",
			new String[] { "lae_codigo", "red_codexame", "red_codmaterial" },
			new String[] { "lae_codigo", "red_codexame", "red_codmaterial", "red_descricaoexame" },
			new String[] { "lae_codigo", "red_codexame", "red_codmaterial", "red_descricaoexame" },
			new String[] { "Lab. Ext.", "Exame", "Material", "Descrição" }, 
			new int[] { 70, 70, 70, 0 }, 2, 2);
	
	FiltroExportaFilial examessergiofranco = new FiltroExportaFilial(
			"Sérgio Franco", "examessergiofranco",
			new String[] { "lae_codigo", "sgf_codigo" },
			new String[] { "lae_codigo", "sgf_codigo", "sgf_descricao" },
			new String[] { "lae_codigo", "sgf_codigo", "sgf_descricao" },
			new String[] { "Lab. Ext.", "Exame", "Descrição" }, 
			new int[] { 50, 70, 0 }, 3, 3);
	
	/**
	 * Besides dlabExterno, this filter is the only external-lab one that montaTela also gives an
	 * Agregada, the examematcoletajalis table keyed by lab, exam and material.
	 */
	FiltroExportaFilial examesjalis = new FiltroExportaFilial(
			"Evtevex", "examesjalis",
			new String[] { "lae_codigo", "exa_codigo" },
			new String[] { "lae_codigo", "exa_codigo", "exa_descricao" },
			new String[] { "lae_codigo", "exa_codigo", "exa_descricao" },
			new String[] { "Lab. Ext.", "Exame", "Descrição" }, 
			new int[] { 70, 70, 0 }, 2, 2);
	
	FiltroExportaFilial motivorecoleta= new FiltroExportaFilial(
			"Motivo de Recoleta", "motivorecoleta",
			new String[] { "mrc_codigo" },
			new String[] { "mrc_codigo", "mrc_descricao" },
			new String[] { "mrc_codigo", "mrc_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);
	
	/**
	 * The two column lists differ. The header count, four, follows the third list, whose cco_conta
	 * matches the column named by the contacorrente join added in montaTela. Rows are also limited
	 * to the current branch by a fil_codigo WHERE condition set there.
	 */
	FiltroExportaFilial saldoContas = new FiltroExportaFilial(
			"Saldo de Contas Financeiras", "saldocontas",
			new String[] { "cco_reduzido", "sld_data"},
			new String[] { "cco_reduzido", "sld_data", "sld_saldo" },
			new String[] { "cco_reduzido", "cco_conta", "sld_data", "sld_saldo" },
			new String[] { "Código", "Conta", "Data", "Saldo" }, new int[] { 80, 130, 130, 0 }, 1, 1);
	
	FiltroExportaFilial pais = new FiltroExportaFilial(
			"Pais", "pais", 
			new String[] { "pai_codigo" },
			new String[] { "pai_codigo", "pai_nome" },
			new String[] { "pai_codigo", "pai_nome" }, 
			new String[] { "Código", "Nome" }, new int[] { 70, 0 }, 1, 1);
	
	FiltroExportaFilial fichaTecnicaMaterial = new FiltroExportaFilial(
			"Ficha Técnica Material", "fichatecnicamaterial", 
			new String[] { "mat_codigo", "mat_codigofilho" },
			new String[] { "mat_codigo", "mat_codigofilho", "fch_quantidade"},
			new String[] { "mat_codigo", "mat_codigofilho", "fch_quantidade"},
			new String[] { "Código Material", "Material filho", "Quantidade" }, 
			new int[] {70,70,0}, 1, 1);
	
	/**
	 * The second list carries ati_descricaomaterial as a fifth column, while the third list, the
	 * four headers and the four widths stop at four. The headers follow the third list, as they do
	 * for the other filters.
	 */
	FiltroExportaFilial examesatitude = new FiltroExportaFilial(
			"Atitude", "examesatitude", 
			new String[] { "lae_codigo", "ati_codexame", "ati_codmaterial" },
			new String[] { "lae_codigo", "ati_codexame", "ati_descricaoexame", "ati_codmaterial", "ati_descricaomaterial"},
			new String[] { "lae_codigo", "ati_codexame", "ati_descricaoexame", "ati_codmaterial" },
			new String[] { "Lab. Ext.", "Exame", "Descrição", "Material" }, 
			new int[] {70,70,0,90}, 2, 2);
	
	FiltroExportaFilial examesdb = new FiltroExportaFilial(
			"Diagnóstico Brasil", "examesdb", 
			new String[] { "lae_codigo", "edb_codexame", "edb_descricaomaterial" },
			new String[] { "lae_codigo", "edb_codexame", "edb_descricaoexame", "edb_descricaomaterial" },
			new String[] { "lae_codigo", "edb_codexame", "edb_descricaoexame", "edb_descricaomaterial" },
			new String[] { "Lab. Ext.", "Exame", "Descrição", "Material" }, 
			new int[] {70,70,0,90}, 2, 2);
	
	FiltroExportaFilial examessolucao = new FiltroExportaFilial(
			"Solução", "examessolucao", 
			new String[] { "lae_codigo", "eso_codexame", "eso_codmaterial" },
			new String[] { "lae_codigo", "eso_codexame", "eso_descricaoexame", "eso_codmaterial"},
			new String[] { "lae_codigo", "eso_codexame", "eso_descricaoexame", "eso_codmaterial"},
			new String[] { "Lab. Ext.", "Exame", "Descrição", "Material" }, 
			new int[] {70,70,0,70}, 2, 2);
	
	FiltroExportaFilial examessyslab = new FiltroExportaFilial(
			"SysLab", "examessyslab", 
			new String[] { "lae_codigo", "sys_codexame", "sys_codmaterial" },
			new String[] { "lae_codigo", "sys_codexame", "sys_descricaoexame", "sys_codmaterial"},
			new String[] { "lae_codigo", "sys_codexame", "sys_descricaoexame", "sys_codmaterial"},
			new String[] { "Lab. Ext.", "Exame", "Descrição", "Material" }, 
			new int[] {70,70,0,70}, 2, 2);
	
	/**
	 * As with the filter above, the second list has an extra material description column that the
	 * third list and the headers leave out.
	 */
	FiltroExportaFilial examessaomarcos = new FiltroExportaFilial(
			"São Marcos", "examessaomarcos", 
			new String[] { "lae_codigo", "sma_codexame", "sma_codmaterial" },
			new String[] { "lae_codigo", "sma_codexame", "sma_descricaoexame", "sma_codmaterial", "sma_descricaomaterial" },
			new String[] { "lae_codigo", "sma_codexame", "sma_descricaoexame", "sma_codmaterial"},
			new String[] { "Lab. Ext.", "Exame", "Descrição", "Material" }, 
			new int[] {70,70,0,70}, 2, 2);
	
	FiltroExportaFilial banhomaria = new FiltroExportaFilial(
			"Banho Maria", "banhomaria",
			new String[] { "ban_codigo" },
			new String[] { "ban_codigo", "ban_descricao" },
			new String[] { "ban_codigo", "ban_descricao" },
			new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, 1, 1);

	FiltroExportaFilial apropriaplanoconta = new FiltroExportaFilial(
			"Apropriação Plano Contas", "apropriaplanoconta",
			new String[] { "apl_codigo" },
			new String[] { "apl_codigo", "apl_tipo", "apl_percentual" },
			new String[] { "apl_codigo", "apl_tipo", "apl_percentual" },
			new String[] { "Código", "Tipo", "Percentual" },	new int[] { 70, 70, 0 }, 1, 1);
	
	FiltroExportaFilial categoriaprodutoalimentos = new FiltroExportaFilial(
			"Categoria de Produtos Alimentos", "categoriaprodutoalimentos",
			new String[] { "cpl_codigo" },
			new String[] { "cpl_codigo", "cpl_descricao" },
			new String[] { "cpl_codigo", "cpl_descricao" },
			new String[] { "Código", "Descrição" },	new int[] { 70, 0 }, 1, 1);
	
	FiltroExportaFilial identificadorlamina = new FiltroExportaFilial(
			"Identificador Lâmina", "identificadorlamina",
			new String[] { "ide_codigo" },
			new String[] { "ide_codigo", "ide_descricao", "ide_sigla" },
			new String[] { "ide_codigo", "ide_descricao", "ide_sigla" },
			new String[] { "Código", "Descrição", "Sigla" },new int[] { 70, 70, 0 }, 1, 1);
	
	FiltroExportaFilial produtoalimentos = new FiltroExportaFilial(
			"Produtos Alimentos", "produtoalimentos",
			new String[] { "pal_codigo" },
			new String[] { "pal_codigo", "pal_descricao" },
			new String[] { "pal_codigo", "pal_descricao" },
			new String[] { "Código", "Descrição" },	new int[] { 70, 0 }, 1, 1);
	
	FiltroExportaFilial termoconsentimento = new FiltroExportaFilial(
			"Termo de Consentimento", "termoconsentimento",
			new String[] { "mtc_codigo" },
			new String[] { "mtc_codigo", "mtc_descricao" },
			new String[] { "mtc_codigo", "mtc_descricao" },
			new String[] { "Código", "Descrição" },	new int[] { 70, 0 }, 1, 1);
	
	//@formatter:on

	public ExportacaoFiliais() {
		// Any exception while building the screen is reported through ErrorLogger instead of
		// propagating, so the object is still created with whatever part of the layout was
		// finished.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Builds the outer layout and then calls montaTela, which builds the filter graph and the
	 * lists. The listeners added afterwards reference components that montaTela has already
	 * placed.
	 */
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());

		// Adds the descriptive header for this screen, taking a title, a subtitle and an image
		// path.
		Funcoes.criaBarraDescricao(this, "Exportar entre filiais", "Exporta os cadastros entre filiais",
				"integracao/export_filial.jpg");
		// panelFiltros starts in CENTER. mostraPainelTexto and mostraPainelFiltros later swap it
		// with the log scroll pane in that same slot.
		add(panelFiltros, BorderLayout.CENTER);
		add(panelRodape, BorderLayout.SOUTH);
		panelRodape.add(panelFilial, BorderLayout.NORTH);
		panelRodape.add(panelProgresso, BorderLayout.CENTER);
		panelRodape.add(panelBotoes, BorderLayout.SOUTH);

		panelBotoes.add(buttonTodos);
		panelBotoes.add(buttonParar);
		panelBotoes.add(buttonExportar);
		panelBotoes.add(buttonFechar);

		montaTela();

		buttonTodos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selecionarTodos();
			}
		});

		// Opens the branch lookup. A null result leaves textoFilial unchanged. Otherwise the
		// fil_codigo value from the returned Hashtable is written into the field. Focus returns to
		// the field either way.
		botaoPesquisaFilial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), true);
				if (resultado != null) {
					textoFilial.setText(resultado.get("fil_codigo").toString());
				}
				textoFilial.grabFocus();
			}
		});

		// The log area is given the panel background, no border and no focus, so during a run it
		// reads as plain status text and not as an editable field.
		scrolltexto.setBorder(null);
		texto.setBackground(this.getBackground());
		texto.setFocusable(false);
	}

	/**
	 * Lays out the footer progress block, builds every Dependencia and Agregada and attaches them
	 * to the filters, fills the table-to-key map, lays out the three-column body and loads all
	 * filters into the left list. It runs once, from jbInit.
	 */
	private void montaTela() {
		// Zero preferred width lets the BorderLayout stretch the block horizontally, while its
		// height stays at 60.
		panelProgresso.setPreferredSize(new Dimension(0, 60));
		// One constraints object serves all five rows of panelProgresso. Only gridy changes
		// between rows, so each row fills horizontally with weightx 1.
		GridBagConstraints restricao = new GridBagConstraints();
		restricao.gridx = 0;
		restricao.gridy = 0;
		restricao.anchor = GridBagConstraints.EAST;
		restricao.fill = GridBagConstraints.HORIZONTAL;
		restricao.weightx = 1;
		// Right-aligned panel placed in row 0. Nothing is added to it besides setting its gap, so
		// it only takes up that row.
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// filial de destino
		textoFilial.setPreferredSize(new Dimension(70, 21));
		// Fixed 20x20 square for the lookup icon. setFocusable(false) keeps tabbing from stopping
		// on it, and pressioneiF2 reaches it from the field instead.
		botaoPesquisaFilial.setPreferredSize(new Dimension(20, 20));
		botaoPesquisaFilial.setFocusable(false);
		Funcoes.imagemPesquisa(botaoPesquisaFilial);
		panelFilial.add(labelFilial);
		panelFilial.add(textoFilial);
		panelFilial.add(botaoPesquisaFilial);
		((FlowLayout) panelFilial.getLayout()).setHgap(2);
		((FlowLayout) flow.getLayout()).setHgap(2);

		// fim filial de destino

		panelProgresso.add(flow, restricao);
		// Rows 1 to 4 are the elapsed-time label, the overall progress bar, the current-step
		// progress bar and a 30-pixel filler that adds space beneath the bars.
		restricao.gridy = 1;
		labelTempo.setHorizontalAlignment(labelTempo.RIGHT);
		panelProgresso.add(labelTempo, restricao);
		restricao.gridy = 2;
		progressoTotal.setStringPainted(true);
		panelProgresso.add(progressoTotal, restricao);
		restricao.gridy = 3;
		progressoAtual.setStringPainted(true);
		panelProgresso.add(progressoAtual, restricao);
		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(30, 30));
		restricao.gridy = 4;
		panelProgresso.add(filler, restricao);

		//@formatter:off
		
		Dependencia despecie = new Dependencia("especie", new String[] {"epc_codigo"}, new String[] {"epc_codigo"});
		// Each Dependencia names a table and two equal-length column arrays matched by position.
		// The first array names the column as it sits in the referring row, the second as it sits
		// in the named table, as dcidcobra, dbaicobra, dconversaouni, dentidade and dexamatcol3
		// show where the two differ. All the others use the same names on both sides.
		Dependencia dcelulaestoque = new Dependencia("celulaestoque", new String[] {"cel_codigo"}, new String[] {"cel_codigo"});
		Dependencia dtipomaterialcoleta = new Dependencia("tipomaterialcoleta", new String[] {"tmc_codigo"}, new String[] {"tmc_codigo"});
		Dependencia drota = new Dependencia("rota", new String[] {"rot_codigo"}, new String[] {"rot_codigo"});
		Dependencia dcidade = new Dependencia("cidades", new String[] {"cid_codigo"}, new String[] {"cid_codigo"});
		Dependencia dbairro = new Dependencia("bairro", new String[] {"bai_codigo"}, new String[] {"bai_codigo"});
		Dependencia dunimedida = new Dependencia("unidademedida", new String[] {"unm_codigo"}, new String[] {"unm_codigo"});
		Dependencia dsetores = new Dependencia("setores", new String[] {"set_codigo"}, new String[] {"set_codigo"});
		Dependencia dbanco = new Dependencia("banco", new String[] {"bac_codigo"}, new String[] {"bac_codigo"});
		Dependencia dagencia = new Dependencia("agencia", new String[] {"age_codigo", "bac_codigo"}, new String[] {"age_codigo", "bac_codigo"});
		Dependencia dhispadrao = new Dependencia("historicopadrao", new String[] {"hpa_codigo"}, new String[] {"hpa_codigo"});
		Dependencia dplanoconta = new Dependencia("planoconta", new String[] {"plc_reduzido"}, new String[] {"plc_reduzido"});
		Dependencia dcentrocusto = new Dependencia("centrocusto", new String[] {"ccu_reduzido"}, new String[] {"ccu_reduzido"});
		Dependencia dtipomat = new Dependencia("tipomaterial", new String[] {"tpm_codigo"}, new String[] {"tpm_codigo"});
		Dependencia dprioridade = new Dependencia("prioridade", new String[] {"pri_codigo" }, new String[] {"pri_codigo"});
		Dependencia ddestino = new Dependencia("destino", new String[] {"des_codigo" }, new String[] {"des_codigo"});
		Dependencia dcoleta = new Dependencia("coletas", new String[] {"col_codigo" }, new String[] {"col_codigo"});
		Dependencia dtabelaprecoexame = new Dependencia("tabelaprecoexames", new String[] {"tpe_codigo" }, new String[] {"tpe_codigo"});
		// Separate from dcidade because the referring column is cid_codcobranca, not cid_codigo.
		// convenio and dconvenio list both, so a convênio's ordinary city and its collection city
		// are each covered. dbaicobra does the same for bairro.
		Dependencia dcidcobra = new Dependencia("cidades", new String[] {"cid_codcobranca" }, new String[] {"cid_codigo"});
		Dependencia dbaicobra = new Dependencia("bairro", new String[] {"bai_codcobranca" }, new String[] {"bai_codigo"});
		Dependencia dlayout = new Dependencia("layout", new String[] {"lay_codigo" }, new String[] {"lay_codigo"});
		Dependencia dexame = new Dependencia("exames", new String[] {"exa_codigo" }, new String[] {"exa_codigo"});
		Dependencia dmatcoleta = new Dependencia("materialcoleta", new String[] {"mco_codigo" }, new String[] {"mco_codigo"});
		Dependencia dconvenio = new Dependencia("convenios", new String[] {"con_codigo" }, new String[] {"con_codigo"});
		Dependencia dunidadesaude = new Dependencia("unidadesaude", new String[] {"uns_codigo" }, new String[] {"uns_codigo"});
		Dependencia dsituacao = new Dependencia("situacao", new String[] {"sit_codigo" }, new String[] {"sit_codigo"});
		Dependencia dlabExterno = new Dependencia("labexterno", new String[] {"lae_codigo" }, new String[] {"lae_codigo"});
		Dependencia dprazo = new Dependencia("prazoentrega", new String[] {"prz_codigo" }, new String[] {"prz_codigo"});
		Dependencia dmetodologia = new Dependencia("metodologia", new String[] {"met_codigo" }, new String[] {"met_codigo"});
		Dependencia dgrupo = new Dependencia("grupo", new String[] {"grp_codigo" }, new String[] {"grp_codigo"});
		Dependencia dhist = new Dependencia("historicos", new String[] {"his_codigo" }, new String[] {"his_codigo"});
		Dependencia dinterface = new Dependencia("interface", new String[] {"int_codigo" }, new String[] {"int_codigo"});
		Dependencia dprincipio = new Dependencia("principios", new String[] {"prc_codigo" }, new String[] {"prc_codigo"});
		Dependencia drecipiente = new Dependencia("recipientes", new String[] {"rec_codigo" }, new String[] {"rec_codigo"});
		Dependencia dmaterial = new Dependencia("material", new String[] {"mat_codigo" }, new String[] {"mat_codigo"});
		// Same table and seven key columns as the exalayout Agregada below. This Dependencia form
		// is what exalaymet uses to point at an examelayout row.
		Dependencia dexalayout = new Dependencia("examelayout", new String[] {"exa_codigo", "lay_codigo", "mco_codigo", "ela_idadeini", "ela_idadefim", "ela_idadeinitipo", "ela_idadefimtipo" }, new String[] {"exa_codigo", "lay_codigo", "mco_codigo", "ela_idadeini", "ela_idadefim", "ela_idadeinitipo", "ela_idadefimtipo" });
		// Three Dependencia objects on examematcoleta with different sub-dependency sets:
		// dexamatcol omits dexame, dexamatcol2 adds it, and dexamatcol3 adds it too but reads the
		// keys from exa_kodigo and mco_kodigo. They are separate objects because sub-dependencies
		// are added per instance, so adding dexame to one would not affect the places using
		// another.
		Dependencia dexamatcol = new Dependencia("examematcoleta", new String[] {"exa_codigo", "mco_codigo" }, new String[] {"exa_codigo", "mco_codigo"});
		Dependencia dexamatcol2 = new Dependencia("examematcoleta", new String[] {"exa_codigo", "mco_codigo" }, new String[] {"exa_codigo", "mco_codigo"});
		Dependencia dexamatcol3 = new Dependencia("examematcoleta", new String[] {"exa_kodigo", "mco_kodigo" }, new String[] {"exa_codigo", "mco_codigo"});
		Dependencia despecialidades = new Dependencia("especialidades", new String[] {"esp_codigo" }, new String[] {"esp_codigo"});
		// Reads the destination unit from unm_coddestino, one of the two unit columns of the
		// conversaounidade Agregada, and maps it onto unidademedida's unm_codigo.
		Dependencia dconversaouni = new Dependencia("unidademedida", new String[] {"unm_coddestino" }, new String[] {"unm_codigo"});
		Dependencia dmedico = new Dependencia("medico", new String[] {"med_conselho", "med_crm", "med_uf"}, new String[] {"med_conselho", "med_crm", "med_uf"});
		Dependencia dexamatint = new Dependencia("examematinterface", new String[] {"exa_codigo", "mco_codigo", "int_codigo" }, new String[] {"exa_codigo", "mco_codigo", "int_codigo"});
		Dependencia dgeladeira = new Dependencia("geladeiras", new String[] {"gel_codigo"}, new String[] {"gel_codigo"});
		Dependencia dprateleira = new Dependencia("geladeirasprateleiras", new String[] {"gel_codigo", "gpa_codigo"}, new String[] {"gel_codigo", "gpa_codigo"});
		Dependencia dportecbhpm = new Dependencia("tabelaprecoexamesporte", new String[] {"tpe_codigo", "tpp_porte"}, new String[] {"tpe_codigo", "tpp_porte"});
		Dependencia dmedicamento = new Dependencia("medicamentos", new String[] {"mto_codigo"}, new String[] {"mto_codigo"});
		Dependencia didentificadorlamina = new Dependencia("identificadorlamina", new String[] {"ide_codigo"}, new String[] {"ide_codigo"});
		// The referring column is ent_codempresa and the target key is entidade's ent_codigo.
		// paciente is the filter that lists this dependency.
		Dependencia dentidade = new Dependencia("entidade", new String[] {"ent_codempresa"}, new String[] {"ent_codigo"});
		Dependencia draca = new Dependencia("raca", new String[] {"epc_codigo", "rac_codigo"}, new String[] {"epc_codigo", "rac_codigo"});
		Dependencia dcategoriaprodutoalimentos = new Dependencia("categoriaprodutoalimentos", new String[] {"cpl_codigo"}, new String[] {"cpl_codigo"});
		
		// All thirteen external-lab exam filters share the single dlabExterno instance, since each
		// of their keys starts with lae_codigo.
		examesalvaro.adicionarDependencia(dlabExterno);
		examesbalague.adicionarDependencia(dlabExterno);
		examesdelta.adicionarDependencia(dlabExterno);
		examesjalis.adicionarDependencia(dlabExterno);
		examesmatrix.adicionarDependencia(dlabExterno);
		examespardini.adicionarDependencia(dlabExterno);
		examesreacao.adicionarDependencia(dlabExterno);
		examesrede.adicionarDependencia(dlabExterno);
		examesatitude.adicionarDependencia(dlabExterno);
		examesdb.adicionarDependencia(dlabExterno);
		examessolucao.adicionarDependencia(dlabExterno);
		examessyslab.adicionarDependencia(dlabExterno);
		examessaomarcos.adicionarDependencia(dlabExterno);
		fichaTecnicaMaterial.adicionarDependencia(dmaterial);
		banhomaria.adicionarDependencia(dsetores);
		produtoalimentos.adicionarDependencia(dcategoriaprodutoalimentos);
		
		// Sub-dependencies chain Dependencia objects into a graph. Because instances are shared,
		// one table can be reached along several paths. For example, convenio reaches cidades
		// through dcidade directly, through ddestino and through dcoleta, and estante goes
		// dprateleira, dgeladeira, dsetores, didentificadorlamina, four levels deep.
		dagencia.adicionarSubDependencia(dbanco);
		ddestino.adicionarSubDependencia(dcidade);
		ddestino.adicionarSubDependencia(dbairro);
		dcoleta.adicionarSubDependencia(dcidade);
		dcoleta.adicionarSubDependencia(dbairro);
		// dconvenio collects twelve sub-dependencies. A filter that lists dconvenio, such as
		// paciente, examefaturamento or examesituacao, reaches prioridade, destino, coleta,
		// examematcoleta, the price table, both city and both bairro references, layout, rota and
		// celulaestoque through it.
		dconvenio.adicionarSubDependencia(dprioridade);
		dconvenio.adicionarSubDependencia(ddestino);
		dconvenio.adicionarSubDependencia(dcoleta);
		dconvenio.adicionarSubDependencia(dexamatcol);
		dconvenio.adicionarSubDependencia(dtabelaprecoexame);
		dconvenio.adicionarSubDependencia(dcidcobra);
		dconvenio.adicionarSubDependencia(dcidade);
		dconvenio.adicionarSubDependencia(dbaicobra);
		dconvenio.adicionarSubDependencia(dbairro);
		dconvenio.adicionarSubDependencia(dlayout);
		dconvenio.adicionarSubDependencia(drota);
		dconvenio.adicionarSubDependencia(dcelulaestoque);
		dmaterial.adicionarSubDependencia(dtipomat);
		dmaterial.adicionarSubDependencia(dunimedida);
		drecipiente.adicionarSubDependencia(dunimedida);
		dprateleira.adicionarSubDependencia(dgeladeira);
		dgeladeira.adicionarSubDependencia(dsetores);
		dmatcoleta.adicionarSubDependencia(dtipomaterialcoleta);
		// dexamatcol's chain runs into dmatcoleta, whose own sub-dependency is
		// dtipomaterialcoleta, so anything listing dexamatcol also reaches tipomaterialcoleta two
		// levels down.
		dexamatcol.adicionarSubDependencia(dmatcoleta);
		dexamatcol.adicionarSubDependencia(dprazo);
		dexamatcol.adicionarSubDependencia(dmetodologia);
		dexamatcol.adicionarSubDependencia(dlabExterno);
		dexamatcol2.adicionarSubDependencia(dexame);
		dexamatcol2.adicionarSubDependencia(dmatcoleta);
		dexamatcol2.adicionarSubDependencia(dprazo);
		dexamatcol2.adicionarSubDependencia(dmetodologia);
		dexamatcol2.adicionarSubDependencia(dlabExterno);
		dexamatcol3.adicionarSubDependencia(dexame);
		dexamatcol3.adicionarSubDependencia(dmatcoleta);
		dexamatcol3.adicionarSubDependencia(dprazo);
		dexamatcol3.adicionarSubDependencia(dmetodologia);
		dexamatcol3.adicionarSubDependencia(dlabExterno);
		// dexalayout reaches examematcoleta through dexamatcol, the variant without dexame, and
		// reaches layout directly.
		dexalayout.adicionarSubDependencia(dexamatcol);
		dexalayout.adicionarSubDependencia(dlayout);
		dmedico.adicionarSubDependencia(dbairro);
		dmedico.adicionarSubDependencia(dcidade);
		// dexamatint goes through dexamatcol2, so an examematinterface reference also reaches the
		// exames row itself.
		dexamatint.adicionarSubDependencia(dexamatcol2);
		dinterface.adicionarSubDependencia(dsetores);
		// Setting this once on the shared dsetores means every holder of dsetores (banhomaria,
		// geladeira, interfaces, examesetor and the dgeladeira chain) also reaches
		// identificadorlamina.
		dsetores.adicionarSubDependencia(didentificadorlamina);
		draca.adicionarSubDependencia(despecie);
		dunidadesaude.adicionarSubDependencia(dcidade);
		dunidadesaude.adicionarSubDependencia(dbairro);
		dentidade.adicionarSubDependencia(dcidade);
		dentidade.adicionarSubDependencia(dbairro);
		
		// Each Agregada names a table and its column list, and can carry its own Dependencia
		// objects. adicionarAgregada attaches it to a filter further down, and one instance can be
		// attached to more than one filter.
		Agregada pacientemedicamento = new Agregada("pacientemedicamento", new String[] { "pac_codigo", "mto_codigo" });
		pacientemedicamento.adicionarDependencia(dmedicamento);
		
		// Has no dependencies of its own. It is attached only to the filter whose table is
		// examesjalis.
		Agregada examesmatcoletajalis = new Agregada("examematcoletajalis", new String[] { "lae_codigo", "exa_codigo", "mco_codigo" });
		
		Agregada exagrupo = new Agregada("examematgrupo", new String[] { "exa_codigo", "mco_codigo", "grp_codigo" });
		exagrupo.adicionarDependencia(dexamatcol);
		exagrupo.adicionarDependencia(dgrupo);

		Agregada exahist = new Agregada("examehistorico", new String[] { "exa_codigo", "his_codigo" });
		exahist.adicionarDependencia(dhist);

		// Same table and columns as dexalayout above. This Agregada form is attached to the exame
		// filter, while dexalayout is the reference used by exalaymet.
		Agregada exalayout = new Agregada("examelayout", new String[] { "exa_codigo", "lay_codigo", "mco_codigo", "ela_idadeini",
				"ela_idadefim", "ela_idadeinitipo", "ela_idadefimtipo" });
		exalayout.adicionarDependencia(dexamatcol);
		exalayout.adicionarDependencia(dlayout);

		// Extends the seven examelayout columns with met_codigo. It depends on both metodologia
		// and the examelayout row it belongs to, through dexalayout.
		Agregada exalaymet = new Agregada("examelayoutmetodo", new String[] { "exa_codigo", "lay_codigo", "mco_codigo",
				"ela_idadeini", "ela_idadefim", "ela_idadeinitipo", "ela_idadefimtipo", "met_codigo" });
		exalaymet.adicionarDependencia(dmetodologia);
		exalaymet.adicionarDependencia(dexalayout);

		Agregada examematcoletalabexterno = new Agregada("examematcoletalabexterno", new String[] { "exa_codigo", "mco_codigo", "lae_codigo" });
		examematcoletalabexterno.adicionarDependencia(dmatcoleta);
		examematcoletalabexterno.adicionarDependencia(dmetodologia);
		examematcoletalabexterno.adicionarDependencia(dlabExterno);

		Agregada examatcol = new Agregada("examematcoleta", new String[] { "exa_codigo", "mco_codigo" });
		examatcol.adicionarDependencia(dmatcoleta);
		examatcol.adicionarDependencia(dprazo);
		examatcol.adicionarDependencia(dmetodologia);
		examatcol.adicionarDependencia(dlabExterno);

		Agregada examatconvenioprazo = new Agregada("examematconvenioprazo", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "prz_codigo" });
		examatconvenioprazo.adicionarDependencia(dmatcoleta);
		examatconvenioprazo.adicionarDependencia(dconvenio);
		examatconvenioprazo.adicionarDependencia(dprazo);

		Agregada conveniounidadesaude = new Agregada("conveniounidadesaude", new String[] { "con_codigo", "cus_qtdeexame", "uns_codigo" });
		conveniounidadesaude.adicionarDependencia(dunidadesaude);

		Agregada conveniocotaexamesituacao = new Agregada("conveniocotaexamesituacao", new String[] { "con_codigo", "sit_codigo" });
		conveniocotaexamesituacao.adicionarDependencia(dsituacao);

		Agregada conveniocotaexame = new Agregada("conveniocotaexame", new String[] { "con_codigo", "exa_codigo", "mco_codigo", "cct_quantidade" });
		conveniocotaexame.adicionarDependencia(dexamatcol);
		
		Agregada examatinterface = new Agregada("examematinterface", new String[] { "exa_codigo", "mco_codigo", "int_codigo"});
		examatinterface.adicionarDependencia(dmatcoleta);
		examatinterface.adicionarDependencia(dinterface);
		examatinterface.adicionarDependencia(dmetodologia);
		
		// The exa_kodigo and mco_kodigo columns here line up with dexamatcol3's referring columns,
		// so the second exam and material pair of each row is followed to examematcoleta just as
		// the first pair is through dexamatint.
		Agregada examematintdesmembrar = new Agregada("examematintdesmembrar", new String[] { "exa_codigo", "mco_codigo", "int_codigo", "exa_kodigo", "mco_kodigo"});
		examematintdesmembrar.adicionarDependencia(dexamatint);
		examematintdesmembrar.adicionarDependencia(dexamatcol3);
		
		Agregada exasetor = new Agregada("examesetor", new String[] { "exa_codigo", "set_codigo" });
		exasetor.adicionarDependencia(dsetores);
		
		Agregada examatconv = new Agregada("examesmatconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo" });
		examatconv.adicionarDependencia(dmatcoleta);
		examatconv.adicionarDependencia(dconvenio);
		
		Agregada exaprincipios = new Agregada("examesprincipios", new String[] { "exa_codigo", "mco_codigo", "prc_codigo" });
		exaprincipios.adicionarDependencia(dprincipio);
		
		Agregada recipcoleta = new Agregada("recipcoleta", new String[] { "exa_codigo", "mco_codigo", "rec_codigo" });
		recipcoleta.adicionarDependencia(dmatcoleta);
		recipcoleta.adicionarDependencia(drecipiente);
		
		Agregada reciptriagem = new Agregada("reciptriagem", new String[] { "exa_codigo", "mco_codigo", "rec_codigo" });
		reciptriagem.adicionarDependencia(dmatcoleta);
		reciptriagem.adicionarDependencia(drecipiente);

		Agregada matexame = new Agregada("materialexame", new String[] { "exa_codigo", "mco_codigo", "mat_codigo" });
		matexame.adicionarDependencia(dmatcoleta);
		matexame.adicionarDependencia(dmaterial);

		Agregada dettabpreco = new Agregada("detalhetabelapreco", new String[] { "exa_codigo", "mco_codigo", "tpe_codigo" });
		dettabpreco.adicionarDependencia(dexamatcol);
		dettabpreco.adicionarDependencia(dtabelaprecoexame);
		
		Agregada medespec = new Agregada("medicoespecialidades", new String[] { "med_conselho", "med_crm", "med_uf", "esp_codigo" });
		medespec.adicionarDependencia(despecialidades);
		
		Agregada medconvenio = new Agregada("medicoconvenio", new String[] { "med_conselho", "med_crm", "med_uf", "con_codigo" });
		medconvenio.adicionarDependencia(dconvenio);
		
		Dependencia dmotivocontato = new Dependencia("motivocontato", new String[] {"mct_codigo"}, new String[] {"mct_codigo"});
		Agregada medcontato = new Agregada("medicocontato", new String[] { "med_conselho", "med_crm", "med_uf", "mct_codigo" });
		medcontato.adicionarDependencia(dmotivocontato);
		
		Agregada medconveniotiss = new Agregada("medicoconveniotiss", new String[] { "med_conselho", "med_crm", "med_uf", "con_codigo" });
		medconveniotiss.adicionarDependencia(dconvenio);
		
		Agregada recipmaterial = new Agregada("recipmaterial", new String[] { "rec_codigo", "mat_codigo" });
		recipmaterial.adicionarDependencia(dmaterial);
		
		Agregada convdesc = new Agregada("conveniodesconto", new String[] { "con_codigo", "tpu_codigo" });
		
		Agregada convvenc = new Agregada("conveniosvencimento", new String[] { "con_codigo", "cpv_diavenc" });

		Agregada filfatura = new Agregada("filialfatura", new String[] { "con_codigo", "fil_codfat", "con_codfat" });
		
		Agregada despcobra = new Agregada("despcobranca", new String[] { "con_codigo", "dco_codigo" });
		
		Agregada adicfatura = new Agregada("adicionalfatura", new String[] { "con_codigo", "adc_codigo" });
		
		Agregada desconvlay = new Agregada("destinoconvlayout", new String[] { "con_codigo", "des_codigo", "lay_codigo" });
		desconvlay.adicionarDependencia(dlayout);
		desconvlay.adicionarDependencia(ddestino);

		// Despite the d prefix this is an Agregada. It reaches examematcoleta through dexamatcol2,
		// so the exames row is covered, and it also reaches the price table and that table's porte
		// rows.
		Agregada dconveniospreco = new Agregada("conveniospreco", new String[] { "con_codigo", "exa_codigo", "mco_codigo" });
		dconveniospreco.adicionarDependencia(dexamatcol2);
		dconveniospreco.adicionarDependencia(dtabelaprecoexame);
		dconveniospreco.adicionarDependencia(dportecbhpm);
		
		Agregada dconveniodesconto = new Agregada("conveniodesconto", new String[] { "con_codigo", "cde_desconto", "tpu_codigo" });
		
		Agregada medprincipios = new Agregada("medprincipios", new String[] { "mto_codigo", "prc_codigo" });
		medprincipios.adicionarDependencia(dprincipio);
		
		// Same table and key as the dprateleira Dependencia. This one is attached to the geladeira
		// filter, while dprateleira is what estante depends on.
		Agregada geladeiraprateleira = new Agregada("geladeirasprateleiras", new String[] { "gel_codigo", "gpa_codigo" });
		
		Agregada formapagamentoparcelas = new Agregada("formapagtoparcelas", new String[] { "fpg_codigo", "fpp_parcela" });
		
		Agregada conversaouni = new Agregada("conversaounidade", new String[] { "unm_codigo", "unm_coddestino" });
		conversaouni.adicionarDependencia(dconversaouni);
		
		// Carries both an exam and material pair and a kodigo pair, so it lists dexamatcol2 and
		// dexamatcol3, one for each pair, plus dconvenio.
		Agregada exaagruexacon = new Agregada("exameagrupaexameconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "exa_kodigo", "mco_kodigo" });
		exaagruexacon.adicionarDependencia(dexamatcol2);
		exaagruexacon.adicionarDependencia(dconvenio);
		exaagruexacon.adicionarDependencia(dexamatcol3);
		
		Agregada exaagrusit = new Agregada("exameagrupasituacao", new String[] { "con_codigo", "sit_codigo", "exa_codigo", "mco_codigo" });
		exaagrusit.adicionarDependencia(dexamatcol2);
		exaagrusit.adicionarDependencia(dconvenio);
		exaagrusit.adicionarDependencia(dsituacao);
		
		// Same table and key as dportecbhpm. This Agregada is attached to the tabelapreco filter,
		// while dportecbhpm is referenced from conveniospreco.
		Agregada portecbhpm = new Agregada("tabelaprecoexamesporte", new String[] { "tpe_codigo", "tpp_porte" });
		
		Agregada dettabprecomet = new Agregada("detalhetabelaprecometodologia", new String[] { "exa_codigo", "mco_codigo", "tpe_codigo", "met_codigo" });
		dettabprecomet.adicionarDependencia(dexamatcol);
		dettabprecomet.adicionarDependencia(dtabelaprecoexame);
		dettabprecomet.adicionarDependencia(dmetodologia);
		
		Agregada exatagsresultado = new Agregada("tagsresultadoanterior", new String[] { "exa_codigo", "tag_nome" });
		exatagsresultado.adicionarDependencia(dexame);
		
		Agregada modelotermoconsentimento = new Agregada("modelotermoconsentimento", new String[] { "mtc_codigo", "lay_codigo" });
		modelotermoconsentimento.adicionarDependencia(dlayout);
		
		// No dependencies are added. It is attached to the servico filter, whose key svc_codigo
		// leads its column list.
		Agregada servicoImposto = new Agregada("servicoimposto",  new String[] { "svc_codigo", "sim_imposto", "sim_valorinicial", "sim_valorfinal" });
					
		//@formatter:on

		tabcadastro_chave.put("cidades", "cid_codigo");
		// Maps a table name to its single key column and is passed unchanged to ExportaFilial in
		// validarEExportar. Only part of the exported tables appear; composite-key tables such as
		// agencia, medico and examematcoleta have no entry.
		tabcadastro_chave.put("contacorrente", "cco_reduzido");
		tabcadastro_chave.put("convenios", "con_codigo");
		tabcadastro_chave.put("especialidades", "esp_codigo");
		tabcadastro_chave.put("historicopadrao", "hpa_codigo");
		tabcadastro_chave.put("historicos", "his_codigo");
		tabcadastro_chave.put("interface", "int_codigo");
		tabcadastro_chave.put("layout", "lay_codigo");
		tabcadastro_chave.put("material", "mat_codigo");
		tabcadastro_chave.put("materialcoleta", "mco_codigo");
		tabcadastro_chave.put("medicamentos", "mto_codigo");
		tabcadastro_chave.put("metodologia", "met_codigo");
		tabcadastro_chave.put("paciente", "pac_codigo");
		tabcadastro_chave.put("planoconta", "plc_reduzido");
		tabcadastro_chave.put("centrocusto", "ccu_reduzido");
		tabcadastro_chave.put("prazoentrega", "prz_codigo");
		tabcadastro_chave.put("principios", "prc_codigo");
		tabcadastro_chave.put("prioridade", "pri_codigo");
		tabcadastro_chave.put("recipientes", "rec_codigo");
		tabcadastro_chave.put("setores", "set_codigo");
		tabcadastro_chave.put("situacao", "sit_codigo");
		tabcadastro_chave.put("tabelaprecoexames", "tpe_codigo");
		tabcadastro_chave.put("tipomaterial", "tpm_codigo");
		tabcadastro_chave.put("labexterno", "lae_codigo");
		tabcadastro_chave.put("tipomaterialcoleta", "tmc_codigo");
		tabcadastro_chave.put("motivoalteracao", "mva_codigo");
		tabcadastro_chave.put("motivoscancelamentos", "mov_codigo");
		tabcadastro_chave.put("motivodecontato", "mct_codigo");
		tabcadastro_chave.put("rota", "rot_codigo");
		tabcadastro_chave.put("salaatendimento", "sal_codigo");
		tabcadastro_chave.put("embalagemproduto", "emb_codigo");
		tabcadastro_chave.put("servico", "svc_codigo");
		tabcadastro_chave.put("celulaestoque", "cel_codigo");
		tabcadastro_chave.put("geladeiras", "gel_codigo");
		tabcadastro_chave.put("especie", "epc_codigo");
		tabcadastro_chave.put("raca", "rac_codigo");
		tabcadastro_chave.put("estantes", "ett_codigo");
		tabcadastro_chave.put("entidade", "ent_codigo");
		tabcadastro_chave.put("acaonaoconformidade", "anc_codigo");
		tabcadastro_chave.put("procedencianaoconformidade", "pnc_codigo");
		tabcadastro_chave.put("origemnaoconformidade", "onc_codigo");
		tabcadastro_chave.put("taxa", "tax_codigo");
		tabcadastro_chave.put("formapagto", "fpg_codigo");
		tabcadastro_chave.put("motivorecoleta", "mrc_codigo");
		

		// Filtros
		paciente.adicionarAgregada(pacientemedicamento);

		// From here on, dependencies and agregadas are attached to the filters themselves. A
		// filter's direct list can repeat what a chain already covers; entidade below adds dcidade
		// and dbairro itself, as dentidade does through its own sub-dependencies.
		examesjalis.adicionarAgregada(examesmatcoletajalis);

		entidade.adicionarDependencia(dcidade);
		entidade.adicionarDependencia(dbairro);
		
		// estante's only link is dprateleira, which pulls in geladeiras, setores and
		// identificadorlamina through the sub-dependency chain built above.
		estante.adicionarDependencia(dprateleira);
		
		raca.adicionarDependencia(despecie);
		
		geladeira.adicionarDependencia(dsetores);
		geladeira.adicionarAgregada(geladeiraprateleira);
		
		formaPagamento.adicionarAgregada(formapagamentoparcelas);

		matcoletado.adicionarDependencia(dtipomaterialcoleta);

		coleta.adicionarDependencia(dcidade);
		coleta.adicionarDependencia(dbairro);

		destino.adicionarDependencia(dcidade);
		destino.adicionarDependencia(dbairro);

		unidadeSaude.adicionarDependencia(dcidade);
		unidadeSaude.adicionarDependencia(dbairro);

		recipiente.adicionarDependencia(dunimedida);
		recipiente.adicionarAgregada(recipmaterial);

		// medico gets four Agregada tables, each keyed by the three medico columns followed by one
		// more code, plus direct city and bairro dependencies.
		medico.adicionarDependencia(dcidade);
		medico.adicionarDependencia(dbairro);
		medico.adicionarAgregada(medespec);
		medico.adicionarAgregada(medconvenio);
		medico.adicionarAgregada(medcontato);
		medico.adicionarAgregada(medconveniotiss);

		interfaces.adicionarDependencia(dsetores);
		
		// exame receives seventeen Agregada tables. Most of them lead with exa_codigo and
		// mco_codigo and depend on examematcoleta-related Dependencia objects, so choosing exames
		// drags in a wide set of related rows.
		exame.adicionarAgregada(exagrupo);
		exame.adicionarAgregada(exahist);
		exame.adicionarAgregada(exalayout);
		exame.adicionarAgregada(exalaymet);
		exame.adicionarAgregada(examatcol);
		exame.adicionarAgregada(examatinterface);
		exame.adicionarAgregada(exasetor);
		exame.adicionarAgregada(examatconv);
		exame.adicionarAgregada(exaprincipios);
		exame.adicionarAgregada(recipcoleta);
		exame.adicionarAgregada(reciptriagem);
		exame.adicionarAgregada(examatconvenioprazo);
		exame.adicionarAgregada(matexame);
		exame.adicionarAgregada(dettabpreco);
		exame.adicionarAgregada(examematcoletalabexterno);
		exame.adicionarAgregada(examematintdesmembrar);
		exame.adicionarAgregada(exatagsresultado);
		
		termoconsentimento.adicionarAgregada(modelotermoconsentimento);

		agencia.adicionarDependencia(dbanco);

		// dagencia already chains to dbanco, and conta also lists dbanco directly. planoconta and
		// centrocusto are reached by their reduced codes.
		conta.adicionarDependencia(dagencia);
		conta.adicionarDependencia(dbanco);
		conta.adicionarDependencia(dhispadrao);
		conta.adicionarDependencia(dplanoconta);
		conta.adicionarDependencia(dcentrocusto);

		unidademedida.adicionarAgregada(conversaouni);

		material.adicionarDependencia(dunimedida);
		material.adicionarDependencia(dtipomat);

		// These eleven dependencies are dconvenio's sub-dependencies minus dexamatcol, which the
		// convenio filter does not list directly. Eleven Agregada tables keyed by con_codigo
		// follow.
		convenio.adicionarDependencia(dprioridade);
		convenio.adicionarDependencia(ddestino);
		convenio.adicionarDependencia(dcoleta);
		convenio.adicionarDependencia(dtabelaprecoexame);
		convenio.adicionarDependencia(dcidcobra);
		convenio.adicionarDependencia(dbaicobra);
		convenio.adicionarDependencia(dcidade);
		convenio.adicionarDependencia(dbairro);
		convenio.adicionarDependencia(dlayout);
		convenio.adicionarDependencia(drota);
		convenio.adicionarDependencia(dcelulaestoque);
		convenio.adicionarAgregada(convvenc);
		convenio.adicionarAgregada(convdesc);
		convenio.adicionarAgregada(filfatura);
		convenio.adicionarAgregada(despcobra);
		convenio.adicionarAgregada(adicfatura);
		convenio.adicionarAgregada(desconvlay);
		convenio.adicionarAgregada(dconveniodesconto);
		convenio.adicionarAgregada(dconveniospreco);
		convenio.adicionarAgregada(conveniounidadesaude);
		convenio.adicionarAgregada(conveniocotaexame);
		convenio.adicionarAgregada(conveniocotaexamesituacao);

		medicamento.adicionarAgregada(medprincipios);

		setor.adicionarDependencia(didentificadorlamina);
		
		examefaturamento.adicionarDependencia(dexamatcol2);
		examefaturamento.adicionarDependencia(dconvenio);
		examefaturamento.adicionarAgregada(exaagruexacon);
		// Each join names a table, the join key columns and two column arrays. These three add
		// exa_descricao, mco_abreviatura and con_fantasia, which fill the last three of this
		// filter's seven headers.
		examefaturamento.adicionarJoinTabelaPrincipal("exames", new String[] {"exa_codigo"}, new String[] {"exa_descricao"}, new String[] {"exa_descricao"});
		examefaturamento.adicionarJoinTabelaPrincipal("materialcoleta", new String[] {"mco_codigo"}, new String[] {"mco_abreviatura"}, new String[] {"mco_abreviatura"});
		examefaturamento.adicionarJoinTabelaPrincipal("convenios", new String[] {"con_codigo"}, new String[] {"con_fantasia"}, new String[] {"con_fantasia"});
		// The value is passed as SQL literal text with its quotes, here 'F'. examerequisicao
		// passes 'R' on the same table and column, so the two filters split agrupaexameconvenio by
		// aec_tipo.
		examefaturamento.adicionarCondicaoWhere("agrupaexameconvenio", "aec_tipo", "'" + "F" + "'");

		examerequisicao.adicionarDependencia(dexamatcol2);
		examerequisicao.adicionarDependencia(dconvenio);
		examerequisicao.adicionarAgregada(exaagruexacon);
		examerequisicao.adicionarJoinTabelaPrincipal("exames", new String[] {"exa_codigo"}, new String[] {"exa_descricao"}, new String[] {"exa_descricao"});
		examerequisicao.adicionarJoinTabelaPrincipal("materialcoleta", new String[] {"mco_codigo"}, new String[] {"mco_abreviatura"}, new String[] {"mco_abreviatura"});
		examerequisicao.adicionarJoinTabelaPrincipal("convenios", new String[] {"con_codigo"}, new String[] {"con_fantasia"}, new String[] {"con_fantasia"});
		examerequisicao.adicionarCondicaoWhere("agrupaexameconvenio", "aec_tipo", "'" + "R" + "'");
		
		// The current branch code is concatenated into the condition text when montaTela runs, so
		// saldoContas only offers balances of the origin branch as it was when the screen was
		// built. For instance, filialPadrao "1" gives the text '1'.
		saldoContas.adicionarCondicaoWhere("saldocontas", "fil_codigo", "'" + Variaveis.filialPadrao + "'");
		
		examesituacao.adicionarDependencia(dconvenio);
		examesituacao.adicionarDependencia(dsituacao);
		examesituacao.adicionarAgregada(exaagrusit);
		examesituacao.adicionarJoinTabelaPrincipal("convenios", new String[] {"con_codigo"}, new String[] {"con_fantasia"}, new String[] {"con_fantasia"});
		examesituacao.adicionarJoinTabelaPrincipal("situacao", new String[] {"sit_codigo"}, new String[] {"sit_descricao"}, new String[] {"sit_descricao"});

		// Joins contacorrente on both cco_reduzido and fil_codigo. The third array brings in
		// cco_conta, and the fourth array is empty, unlike the other joins, where it repeats the
		// third.
		saldoContas.adicionarJoinTabelaPrincipal("contacorrente", new String[] {"cco_reduzido", "fil_codigo"}, new String[] {"cco_conta"}, new String[] {});
		
		// paciente reaches medico through dmedico, which itself chains to bairro and cidade,
		// reaches entidade through dentidade, and reaches raca and especie through draca.
		paciente.adicionarDependencia(dbairro);
		paciente.adicionarDependencia(dcidade);
		paciente.adicionarDependencia(dconvenio);
		paciente.adicionarDependencia(dmedico);
		paciente.adicionarDependencia(dentidade);
		paciente.adicionarDependencia(draca);
		
		servico.adicionarAgregada(servicoImposto);
		
		tabelapreco.adicionarAgregada(portecbhpm);
		// dettabpreco is the same instance already attached to exame, so both filters carry the
		// detalhetabelapreco table with its examematcoleta and price-table dependencies.
		tabelapreco.adicionarAgregada(dettabpreco);
		tabelapreco.adicionarAgregada(dettabprecomet);
		
		// Fim

		constraints.gridx = 0;
		// Column 0 holds the available list at a fixed 280 wide with weightx 0, column 1 holds the
		// 30-wide divider, and column 2 holds the selected list with weightx 1 and fill BOTH, so
		// only the right list grows with the window.
		constraints.gridy = 0;
		constraints.weighty = 1;
		constraints.weightx = 0;
		constraints.fill = constraints.VERTICAL;
		panelEsquerda.setBorder(new TitledBorder("Cadastros para enviar"));
		panelDireita.setBorder(new TitledBorder("Selecionados"));
		panelEsquerda.setPreferredSize(new Dimension(280, 100));
		panelEsquerda.setMinimumSize(new Dimension(280, 100));
		panelFiltros.add(panelEsquerda, constraints);

		constraints.gridx = 1;
		constraints.weighty = 1;
		panelDivisor.setPreferredSize(new Dimension(30, 100));
		panelDivisor.setMinimumSize(new Dimension(30, 100));
		panelFiltros.add(panelDivisor, constraints);

		constraints.gridx = 2;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.fill = constraints.BOTH;
		panelFiltros.add(panelDireita, constraints);

		panelEsquerda.add(new JScrollPane(listEsquerda), BorderLayout.CENTER);

		panelDireita.add(new JScrollPane(listDireita), BorderLayout.CENTER);

		// The filter button panel sits under the right list and starts hidden. The list's
		// selection listener shows it once a chosen filter has a button.
		panelDireita.add(panelBotaoFiltro, BorderLayout.SOUTH);
		panelBotaoFiltro.setVisible(false);

		// Zero margins keep the two-character labels from being clipped at 28x28.
		buttonEnviarUm.setMargin(new Insets(0, 0, 0, 0)); // ">"
		buttonRemoverUm.setMargin(new Insets(0, 0, 0, 0)); // "<"
		buttonEnviarTodos.setMargin(new Insets(0, 0, 0, 0)); // ">>"
		buttonRemoverTodos.setMargin(new Insets(0, 0, 0, 0)); // "<<"

		buttonEnviarUm.setPreferredSize(new Dimension(28, 28));
		buttonRemoverUm.setPreferredSize(new Dimension(28, 28));
		buttonEnviarTodos.setPreferredSize(new Dimension(28, 28));
		buttonRemoverTodos.setPreferredSize(new Dimension(28, 28));

		buttonEnviarUm.setMinimumSize(new Dimension(28, 28));
		buttonRemoverUm.setMinimumSize(new Dimension(28, 28));
		buttonEnviarTodos.setMinimumSize(new Dimension(28, 28));
		buttonRemoverTodos.setMinimumSize(new Dimension(28, 28));

		buttonEnviarUm.setToolTipText("Selecionar apenas um cadastro para exportação");
		buttonRemoverUm.setToolTipText("Remover apenas um cadastro da exportação");
		buttonEnviarTodos.setToolTipText("Selecionar todos os cadastros para exportação");
		buttonRemoverTodos.setToolTipText("Remover todos os cadastros para exportação");

		// The divider centres its buttons vertically: a filler panel with weighty 1 above, four
		// fixed-size buttons with weighty 0 in rows 1 to 4, and another weighty-1 filler below, so
		// spare height splits evenly top and bottom.
		GridBagConstraints restricaoDivisor = new GridBagConstraints();
		restricaoDivisor.gridx = 0;
		restricaoDivisor.gridy = 0;
		restricaoDivisor.fill = GridBagConstraints.VERTICAL;
		restricaoDivisor.weighty = 1;
		JPanel painel = new JPanel();
		painel.setPreferredSize(new Dimension(20, 80));
		painel.setMinimumSize(new Dimension(20, 80));
		panelDivisor.add(painel, restricaoDivisor);

		restricaoDivisor.gridy++;
		restricaoDivisor.fill = GridBagConstraints.NONE;
		restricaoDivisor.weighty = 0;
		panelDivisor.add(buttonEnviarUm, restricaoDivisor);

		restricaoDivisor.gridy++;
		panelDivisor.add(buttonRemoverUm, restricaoDivisor);

		restricaoDivisor.gridy++;
		panelDivisor.add(buttonEnviarTodos, restricaoDivisor);

		restricaoDivisor.gridy++;
		panelDivisor.add(buttonRemoverTodos, restricaoDivisor);

		restricaoDivisor.gridy++;
		restricaoDivisor.fill = GridBagConstraints.VERTICAL;
		restricaoDivisor.weighty = 1;
		painel = new JPanel();
		painel.setPreferredSize(new Dimension(20, 80));
		painel.setMinimumSize(new Dimension(20, 80));
		panelDivisor.add(painel, restricaoDivisor);

		// Every filter starts in the left list in the order added here, which is the order the
		// user sees. Nothing is on the right and nothing is selected until the user moves filters.
		modelEsquerda.addElement(acaoNC);
		modelEsquerda.addElement(agencia);
		modelEsquerda.addElement(ala);
		modelEsquerda.addElement(apropriaplanoconta);
		modelEsquerda.addElement(examesalvaro);
		modelEsquerda.addElement(examesatitude);
		modelEsquerda.addElement(bairro);
		modelEsquerda.addElement(examesbalague);
		modelEsquerda.addElement(banco);
		modelEsquerda.addElement(banhomaria);
		modelEsquerda.addElement(categoriaprodutoalimentos);
		modelEsquerda.addElement(centrocusto);
		modelEsquerda.addElement(celulaestoque);
		modelEsquerda.addElement(cidade);
		modelEsquerda.addElement(coleta);
		modelEsquerda.addElement(conta);
		modelEsquerda.addElement(convenio);
		modelEsquerda.addElement(examesdelta);
		modelEsquerda.addElement(destino);
		modelEsquerda.addElement(examesdb);
		modelEsquerda.addElement(embalagem);
		modelEsquerda.addElement(especialidade);
		modelEsquerda.addElement(especie);
		modelEsquerda.addElement(estante);
		modelEsquerda.addElement(entidade);
		modelEsquerda.addElement(exame);
		modelEsquerda.addElement(examefaturamento);
		modelEsquerda.addElement(examerequisicao);
		modelEsquerda.addElement(examesituacao);
		modelEsquerda.addElement(feriado);
		modelEsquerda.addElement(fichaTecnicaMaterial);
		modelEsquerda.addElement(formaPagamento);
		modelEsquerda.addElement(geladeira);
		modelEsquerda.addElement(grupo);
		modelEsquerda.addElement(historico);
		modelEsquerda.addElement(hispadrao);
		modelEsquerda.addElement(examesjalis);
		modelEsquerda.addElement(identificadorlamina);
		modelEsquerda.addElement(interfaces);
		modelEsquerda.addElement(labExterno);
		modelEsquerda.addElement(material);
		modelEsquerda.addElement(matcoletado);
		modelEsquerda.addElement(examesmatrix);
		modelEsquerda.addElement(medicamento);
		modelEsquerda.addElement(medico);
		modelEsquerda.addElement(metodologia);
		modelEsquerda.addElement(modelo);
		modelEsquerda.addElement(motivoalteracao);
		modelEsquerda.addElement(motivoscancelamentos);
		modelEsquerda.addElement(motivodecontato);
		modelEsquerda.addElement(motivorecoleta);
		modelEsquerda.addElement(origemFinanceira);
		modelEsquerda.addElement(origemNC);
		modelEsquerda.addElement(paciente);
		modelEsquerda.addElement(pais);
		modelEsquerda.addElement(examespardini);
		modelEsquerda.addElement(planoconta);
		modelEsquerda.addElement(prazoentrega);
		modelEsquerda.addElement(principioativo);
		modelEsquerda.addElement(prioridade);
		modelEsquerda.addElement(procedenciaNC);
		modelEsquerda.addElement(produtoalimentos);
		modelEsquerda.addElement(raca);
		modelEsquerda.addElement(examesreacao);
		modelEsquerda.addElement(recipiente);
		modelEsquerda.addElement(examesrede);
		modelEsquerda.addElement(rota);
		modelEsquerda.addElement(salaatendimento);
		modelEsquerda.addElement(saldoContas);
		modelEsquerda.addElement(examessaomarcos);
		modelEsquerda.addElement(serie);
		modelEsquerda.addElement(examessergiofranco);
		modelEsquerda.addElement(servico);
		modelEsquerda.addElement(setor);
		modelEsquerda.addElement(situacao);
		modelEsquerda.addElement(examessyslab);
		modelEsquerda.addElement(examessolucao);
		modelEsquerda.addElement(tabelapreco);
		modelEsquerda.addElement(taxa);
		modelEsquerda.addElement(termoconsentimento);
		modelEsquerda.addElement(tipomaterial);
		modelEsquerda.addElement(tipomatcoletado);
		modelEsquerda.addElement(unidademedida);
		modelEsquerda.addElement(unidadeSaude);
		
		// When a right-list row is selected, that filter's getBotaoFiltrar button is shown under
		// the list. If the filter returns no button, the panel is left as it was.
		listDireita.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (listDireita.getSelectedIndex() > -1) {
					final JButton button = ((FiltroExportaFilial) modelDireita.getElementAt(listDireita.getSelectedIndex())).getBotaoFiltrar();
					if (button != null) {
						if (panelBotaoFiltro.isVisible() == false) {
							panelBotaoFiltro.setVisible(true);
						}

						// The panel is cleared at once and again inside invokeLater before the
						// button is added. The deferred block swaps the button after the current
						// selection event finishes, then revalidates and repaints so the new
						// button lays out.
						panelBotaoFiltro.removeAll();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								panelBotaoFiltro.removeAll();
								panelBotaoFiltro.add(button);
								panelBotaoFiltro.revalidate();
								panelBotaoFiltro.repaint();
							}
						});
					}
				}
				
			}
		});

	}

	/**
	 * Swaps the filter body out of CENTER for the log pane. revalidate and repaint are needed
	 * because the container is already showing when its children change.
	 */
	public void mostraPainelTexto() {
		remove(panelFiltros);
		add(scrolltexto, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Reverse of mostraPainelTexto. terminouExecucao calls it, so the filter lists come back when
	 * a run ends.
	 */
	public void mostraPainelFiltros() {
		remove(scrolltexto);
		add(panelFiltros, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * A filter only counts if it is on the right and marked selected and reports at least one
	 * chosen item. Moving a filter across with nothing picked inside it leaves this false, which
	 * blocks validarEExportar.
	 */
	public boolean getExisteSelecionado() {
		for (FiltroExportaFilial f : modelDireita.getItens()) {
			if (f.isSelected() && f.getContagemSelecionados() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the fixed digit string as a long; the leading zero is dropped, so the value returned
	 * is 902000100.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0902000100");
	}

	/**
	 * Collects the right-list filters that are marked selected, in list order. Unlike
	 * getExisteSelecionado it does not look at item counts.
	 */
	public ArrayList<FiltroExportaFilial> getFiltrosSelecionados() {
		ArrayList<FiltroExportaFilial> selecionados = new ArrayList<FiltroExportaFilial>();

		for (FiltroExportaFilial f : modelDireita.getItens()) {
			if (f.isSelected()) {
				selecionados.add(f);
			}

			// Runs whenever the list size is a multiple of 1000 after a filter is checked. That
			// includes size 0, so it runs for every filter looked at before the first selected
			// one.
			if (selecionados.size() % 1000 == 0) {
				System.gc();
			}
		}

		return selecionados;
	}

	/**
	 * Sums the lengths of the arrays returned by getSelecionados(0), treating null as zero. For
	 * example, arrays of length 2, null and 5 give 7.
	 */
	public int contaItensSelecionados(CheckItemFiltro[] selecionados) {
		String[] itens;
		int i = 0;
		for (CheckItemFiltro f : selecionados) {
			itens = f.getSelecionados(0);
			if (itens != null) {
				i += itens.length;
			}
		}
		return i;
	}

	/**
	 * Marks every filter selected with all its items, first those already on the right, then each
	 * left one as it is appended to the right model. The wait cursor is shown for the duration.
	 */
	public void selecionarTodos() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		for (FiltroExportaFilial f : modelDireita.getItens()) {
			f.setSelected(true);
			f.selectAll(true);
		}

		for (FiltroExportaFilial f : modelEsquerda.getItens()) {
			f.setSelected(true);
			f.selectAll(true);
			modelDireita.addElement(f);
		}

		// The left model is cleared only after the loop, because removing entries while iterating
		// its getItens result would disturb that iteration.
		modelEsquerda.removeAllItens();
		listDireita.revalidate();
		listDireita.repaint();
		listEsquerda.revalidate();
		listEsquerda.repaint();

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Routes clicks by comparing the event source with each button field. The four move buttons
	 * keep the two models disjoint and update the right-list selection, which in turn drives the
	 * filter button panel.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			setVisible(false);
		} else if (e.getSource() == buttonExportar) {
			validarEExportar();
		} else if (e.getSource() == buttonParar) {
			// Asks the running ExportaFilial to stop and stops the clock. The buttons are reset
			// only when terminouExecucao arrives.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (exportaFilial != null) {
				exportaFilial.parar();
			}
			tempo.stop();
			setCursor(Cursor.getDefaultCursor());
		} else if (e.getSource() == buttonEnviarUm) {
			// Moves the selected left filter to the end of the right model and marks it selected.
			// It then looks the filter up again by title and selects that row, which fires the
			// listener that shows its filter button.
			if (listEsquerda.getSelectedIndex() > -1 && modelEsquerda.getSize() > 0) {
				int pos = listEsquerda.getSelectedIndex();
				FiltroExportaFilial f = (FiltroExportaFilial) modelEsquerda.getElementAt(pos);
				f.setSelected(true);
				modelDireita.addElement(f);
				modelEsquerda.removeItem(pos);
				// pos is reused for the title lookup, so the index selected next is the filter's
				// position in the right list, not its old left-list index.
				if ((pos = modelDireita.localizar(f.getTituloFiltro())) > -1) {
					listDireita.clearSelection();
				}
				listDireita.setSelectedIndex(pos);
			}
		} else if (e.getSource() == buttonRemoverUm) {
			// Moves the selected right filter back to the left and clears its selected flag.
			// ocultarBotaoFiltro only hides the button panel when the right list is now empty.
			if (listDireita.getSelectedIndex() > -1 && modelDireita.getSize() > 0) {
				int pos = listDireita.getSelectedIndex();
				FiltroExportaFilial f = (FiltroExportaFilial) modelDireita.getElementAt(pos);
				f.setSelected(false);
				modelEsquerda.addElement(f);
				modelDireita.removeItem(pos);
				ocultarBotaoFiltro();

				if (modelDireita.getSize() > 0) {
					listDireita.getSelectionModel().clearSelection();
					// Keeps the selection at the same index, clamped to the new last row. For
					// example, removing index 2 of 3 leaves 2 rows, so row 1 is selected; removing
					// index 0 of 3 selects row 0.
					int auxPos = modelDireita.getSize() - 1 < pos ? modelDireita.getSize() - 1 : pos;
					listDireita.getSelectionModel().setSelectionInterval(auxPos, auxPos);
				}

			}
		} else if (e.getSource() == buttonEnviarTodos) {
			// Moves all left filters and marks each selected. Unlike selecionarTodos it does not
			// call selectAll, so items inside each filter keep whatever selection they already
			// had.
			for (int i = 0; i < modelEsquerda.getSize(); i++) {
				FiltroExportaFilial f = (FiltroExportaFilial) modelEsquerda.getElementAt(i);
				f.setSelected(true);
				modelDireita.addElement(f);
			}
			// The left model is cleared only after the loop, since the loop reads getSize and
			// getElementAt by index.
			modelEsquerda.removeAllItens();

			// Selecting row 0 fires the right-list listener, so the first chosen filter's button
			// appears straight away.
			if (modelDireita.getSize() > 0) {
				listDireita.setSelectedIndex(0);
			}
		} else if (e.getSource() == buttonRemoverTodos) {
			// Clears each filter's selected flag as it goes back to the left. The right model is
			// emptied after the loop, and ocultarBotaoFiltro then hides the button panel, because
			// the size is now 0.
			for (int i = 0; i < modelDireita.getSize(); i++) {
				FiltroExportaFilial f = (FiltroExportaFilial) modelDireita.getElementAt(i);
				f.setSelected(false);
				modelEsquerda.addElement(f);
			}
			modelDireita.removeAllItens();
			ocultarBotaoFiltro();
		}
	}

	/**
	 * Acts only when no filter remains on the right. It clears the selection and hides the button
	 * panel, so a stale button from a removed filter does not stay visible.
	 */
	private void ocultarBotaoFiltro() {
		if (modelDireita.getSize() == 0) {
			listDireita.setSelectedIndex(-1);
			panelBotaoFiltro.setVisible(false);
			panelBotaoFiltro.revalidate();
			panelBotaoFiltro.repaint();
		}
	}

	public void iniciouExecucao(EventObject e) {
		texto.setText("");
		buttonTodos.setEnabled(false);
		buttonExportar.setEnabled(false);
		buttonParar.setEnabled(true);
		tempo.start();
	}

	/**
	 * Called when ExportaFilial ends. It brings back the filter lists, reverses the button states
	 * of iniciouExecucao and stops the clock.
	 */
	public void terminouExecucao(EventObject e) {
		mostraPainelFiltros();
		buttonTodos.setEnabled(true);
		buttonExportar.setEnabled(true);
		buttonParar.setEnabled(false);
		tempo.stop();
	}

	/**
	 * The F2 hook from FrmPadrao only opens the branch lookup while the destination field has
	 * focus. Elsewhere on the screen F2 does nothing.
	 */
	@Override
	public void pressioneiF2() {
		if (textoFilial.hasFocus()) {
			botaoPesquisaFilial.doClick();
		}
	}

	/** Verifica se é possível exportar e se sim, exporta */
	public void validarEExportar() {
		// Runs four checks in order, each showing a warning, returning focus to the branch field
		// and returning early: a branch was typed, it exists, it differs from the origin, and
		// something is selected. Only then does it start the export thread.
		int filial;
		String fil_codigo = textoFilial.getText();

		if (fil_codigo != null && !Funcoes.textoVazio(fil_codigo)) {
			// The text is trimmed before parsing, so " 02 " becomes 2. The untrimmed-then-trimmed
			// text "02", not the parsed int, is what is later handed to ExportaFilial.
			filial = Integer.parseInt((fil_codigo.trim()));
		} else {
			Funcoes.mensagem((JFrame) this.getTopLevelAncestor(), "Uma filial de destino deve ser selecionada/digitada", JOptionPane.WARNING_MESSAGE);
			textoFilial.grabFocus();
			return;
		}

		// Checks that the branch is registered in the database before anything else is touched.
		if (!DBUtil.existeFilial(filial)) {
			Funcoes.mensagem((JFrame) this.getTopLevelAncestor(), "Filial digitada não existe cadastrada no sistema", JOptionPane.WARNING_MESSAGE);
			textoFilial.grabFocus();
			return;
		}

		// Compared as integers, so "01" typed against an origin of "1" is still rejected, since
		// both parse to 1.
		if (filial == Integer.parseInt(Variaveis.filialPadrao)) {
			Funcoes.mensagem((JFrame) this.getTopLevelAncestor(), "Filial de origem deve ser diferente da filial de destino", JOptionPane.WARNING_MESSAGE);
			textoFilial.grabFocus();
			return;
		}

		// Uses the stricter getExisteSelecionado test, so at least one right-side filter must have
		// picked items.
		if (!getExisteSelecionado()) {
			Funcoes.mensagem((JFrame) this.getTopLevelAncestor(), "Nenhum cadastro selecionado para exportação", JOptionPane.WARNING_MESSAGE);
			textoFilial.grabFocus();
			return;
		}
		
		try {
			texto.setText("");
			// The log pane replaces the filter lists before the thread starts, and the first
			// progress line is appended while the selection is gathered.
			this.mostraPainelTexto();
			texto.append("Recuperando filtros selecionados...\n");
			ArrayList<FiltroExportaFilial> selecionados = getFiltrosSelecionados();
			System.gc();
			// The thread receives the log area, both progress bars, the selected filters, the
			// trimmed destination code and the table-to-key map. Registering this form as listener
			// before start ensures the start and end callbacks are not missed.
			exportaFilial = new ExportaFilial(texto, progressoTotal, progressoAtual, selecionados, textoFilial.getText().trim(), tabcadastro_chave);
			exportaFilial.addThreadListener(this);
			// start returns immediately and the export runs on its own thread, so the lines after
			// the try block run without waiting for it.
			exportaFilial.start();
		} catch (Exception ex) {
			// Reached only if gathering the filters or creating or starting the thread throws. The
			// log pane stays up, because mostraPainelFiltros is only called from terminouExecucao.
			texto.append("\nErro: Exportação abortada!");
			try {
				// Rolls back any pending SQL work. A failure to roll back is swallowed so the
				// original error is still reported.
				Conexao.anulaSQL();
			} catch (SQLException ex1) {
				// falha ao desfazer a transação é ignorada
			}
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			// Re-enables Exportar, because no run started and terminouExecucao will not fire to do
			// it.
			buttonExportar.setEnabled(true);
		}
		// Resets the cursor and refocuses the branch field on both the success and the failure
		// path. The early returns above skip these lines.
		setCursor(Cursor.getDefaultCursor());
		textoFilial.grabFocus();
		
	}

}
