package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Tipos;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Read-only dialog listing the given notes, one row per NotaFiscalBean, sorted by number once
 * loaded.
 */
class DialogAssociacoes extends AbstractDialogoOKCancelar {

	/**
	 * Código cadastro de nota fiscal do RPS.
	 */
	private static final int COLUNA_RPS = 0;

	/**
	 * Código serie da nota
	 */
	private static final int COLUNA_SERIE = 1;

	/**
	 * Numero da nota fiscal.
	 */
	private static final int COLUNA_NUMERO = 2;

	/**
	 * Valor bruto da nota fiscal.
	 */
	private static final int COLUNA_VALOR_BRUTO = 3;

	/**
	 * Valor líquido da nota fiscal.
	 */
	private static final int COLUNA_VALOR_LIQUIDO = 4;

	/**
	 * Data de emissão da nota fiscal.
	 */
	private static final int COLUNA_EMISSAO = 5;

	/**
	 * Situação da nota fiscal.
	 */
	private static final int COLUNA_SITUACAO = 6;

	/**
	 * Descrição que a nota fiscal foi associada.
	 */
	private static final int COLUNA_DESCRICAO = 7;

	private JTable tabela = new JTable();

	private JScrollPane scroll = null;

	ModeloGridTable modelo = null;

	private ArrayList<NotaFiscalBean> lista = null;

	/**
	 * 
	 * @param pai
	 * @param lista
	 *            Lista de notas associadas
	 */
	public static void invocaTela(Window pai, ArrayList<NotaFiscalBean> lista) {
		// Only Frame and Dialog owners are handled; any other Window, or null, opens nothing.
		if (pai instanceof Frame) {
			new DialogAssociacoes((Frame) pai, lista);
		} else if (pai instanceof Dialog) {
			new DialogAssociacoes((Dialog) pai, lista);
		}
	}

	/**
	 * 
	 * @param pai
	 * @param lista
	 *            array de objetos de {@link NotaFiscalBean} que se deseja
	 *            exibir.
	 */
	private DialogAssociacoes(Frame pai, ArrayList<NotaFiscalBean> lista) {
		super(pai, "Notas Associadas");
		this.lista = lista;
		// montaTela creates modelo, so it must run before carregaDados fills it.
		this.montaTela();
		this.carregaDados();
		this.setVisible(true);
	}

	/**
	 * 
	 * @param pai
	 * @param lista
	 *            array de objetos de {@link NotaFiscalBean} que se deseja
	 *            exibir.
	 */
	private DialogAssociacoes(Dialog pai, ArrayList<NotaFiscalBean> lista) {
		super(pai, "Notas Associadas");
		this.lista = lista;
		this.montaTela();
		this.carregaDados();
		this.setVisible(true);
	}

	public void montaTela() {
		this.setTitle("Notas Associadas");

		modelo = new ModeloGridTable(new String[] { "RPS", "Sér.", "Número",
				"Vl. Bruto", "Vl. Líquido", "Emissão", "Situação", "Descrição" });

		tabela.setModel(modelo);
		this.scroll = new JScrollPane(tabela);
		// One width per header, in header order; a new column needs a new entry here.
		modelo.setColumnSize(new int[] { 60, 40, 70, 80, 80, 90, 80, 0 },
				tabela);
		tabela.getTableHeader().addMouseListener(modelo);

		// Only OK stays visible, since there is nothing to confirm or discard.
		this.getBotaoCancelar().setVisible(false);

		this.getPanelCentral().setLayout(new BorderLayout());
		this.getPanelCentral().add(this.scroll, BorderLayout.CENTER);

		this.setResizable(false);
		this.setSize(700, 250);
		ScreenUtil.centralizar(this);
	}

	private void carregaDados() {

		// A null list leaves the table empty, but the dialog still opens.
		if (lista == null) {
			return;
		}

		for (NotaFiscalBean nota : lista) {
			// Each note needs a non-null serie, valor and valor líquido, or this line throws. The
			// situation text also depends on whether an RPS number is present.
			modelo.addLine(new Object[] { nota.getNumeroRps(),
					nota.getSerie().getCodigo(), nota.getNumero(),
					Funcoes.formataDecimal(nota.getValor().doubleValue()),
					Funcoes.formataDecimal(nota.getValorLiquido().doubleValue()),
					Funcoes.formataData("dd/MM/yyyy", nota.getDataEmissao()),
					Tipos.tipoSituacaoNotaFiscal(nota.getSituacao(),
							nota.getNumeroRps() != null),
					nota.getMotivoNfse() });
		}

		// Sorts on the number column after all rows are in, so the order of the input list does
		// not matter.
		this.modelo.ordenarColuna(COLUNA_NUMERO);
	}
}
