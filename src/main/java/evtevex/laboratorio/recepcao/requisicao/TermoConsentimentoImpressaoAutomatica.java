/*
 * Modal OK/Cancel dialog listing the active consent terms as code and description rows. The list
 * is filled once, while the screen is built, from TermoConsentimentoService.getTermosAtivos. When
 * OK is accepted with a row selected, the code of that row is stored as a string, and callers read
 * it afterwards through getTermoSelecionado. Until then, the selected term is an empty string.
 */
package evtevex.laboratorio.recepcao.requisicao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.model.vo.cadastro.auxiliares.TermoConsentimentoVO;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TermoConsentimentoImpressaoAutomatica extends AbstractDialogoOKCancelar {

	private ModeloGridTable modeloTermo = new ModeloGridTable(new String[] { "Código", "Descrição" });

	private JTable tableTermo = null;
	private JScrollPane scrollTermo = null;
	private String termoSelecionado = "";

	private final TermoConsentimentoService service;
	private final ImprimirTermoConsentimento imprimirTermoConsentimento;

	private TermoConsentimentoVO termoConsentimento = null;

	private static final int COLUNA_CODIGO = 0;
	private static final int COLUNA_DESCRICAO = 1;

	/**
	 * Returns null for any owner that is neither a Dialog nor a Frame, including null.
	 */
	public static TermoConsentimentoImpressaoAutomatica novaInstancia(Object owner) {
		if (owner instanceof Dialog)
			return new TermoConsentimentoImpressaoAutomatica((Dialog) owner, "Termo de consentimento");
		else if (owner instanceof Frame)
			return new TermoConsentimentoImpressaoAutomatica((Frame) owner, "Termo de consentimento");
		return null;
	}

	public TermoConsentimentoImpressaoAutomatica(Dialog owner, String titulo) {
		super(owner, titulo);
		this.service = new TermoConsentimentoService();
		this.imprimirTermoConsentimento = new ImprimirTermoConsentimento();
		montaTela();
		setLocationRelativeTo(owner);
	}

	public TermoConsentimentoImpressaoAutomatica(Frame owner, String titulo) {
		super(owner, titulo);
		this.service = new TermoConsentimentoService();
		this.imprimirTermoConsentimento = new ImprimirTermoConsentimento();
		montaTela();
		setLocationRelativeTo(owner);
	}

	private void montaTela() {
		setSize(new Dimension(500, 250));
		setResizable(true);
		setLocationRelativeTo(getParent()); // centraliza a tela
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

		getBotaoCancelar().setMnemonic('C');

		tableTermo = new JTable(modeloTermo);
		// Registers the table model itself as the listener for mouse events on the column header.
		tableTermo.getTableHeader().addMouseListener(modeloTermo);

		modeloTermo.setColumnSize(new int[] { 50, 0 }, tableTermo);

		try {
			List<TermoConsentimentoVO> listaTermos = new ArrayList<TermoConsentimentoVO>();
			// Any exception from the service is shown to the user, and the dialog still opens with
			// whatever rows were added before the failure.
			listaTermos = service.getTermosAtivos();

			for (TermoConsentimentoVO termo : listaTermos) {
				modeloTermo.addLine(new Object[] { termo.getCodigo(), termo.getDescricao() });
			}
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "TermoConsentimentoImpressaoAutomatica (55)");
		}
		scrollTermo = new JScrollPane(tableTermo);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scrollTermo);

		getPanelCentral().setLayout(new BorderLayout());
		setLayout(new BorderLayout());
		// Container.add returns the component it added, so it is panel, not the central panel,
		// that ends up in the dialog's centre.
		add(getPanelCentral().add(panel), BorderLayout.CENTER);
		add(getPanelBotoesDireita(), BorderLayout.SOUTH);
	}

	@Override
	public boolean acaoOk() {
		// Accepts only when the dialog was not cancelled and a row is selected. With no selection,
		// it returns false and termoSelecionado keeps its previous value.
		if (!getCancelado() && (tableTermo.getSelectedRow() > -1)) {
			// Reads column 0, the Código column, so the stored value is the term code converted
			// with toString.
			setTermoSelecionado(modeloTermo.getValueAt(tableTermo.getSelectedRow(), 0).toString());
			return true;
		}
		return false;
	}

	public String getTermoSelecionado() {
		return termoSelecionado;
	}

	public void setTermoSelecionado(String termoSelecionado) {
		this.termoSelecionado = termoSelecionado;
	}

}
