package evtevex.laboratorio.util.impressao;

import evtevex.comum.ParametrosGerais;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class TelaGuias extends JDialog implements ActionListener {

	private static final String TITULO = "Guias";

	private final JButton
		buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this),
		buttonImprimirTodos = ComponenteFactory.novoJButton("Imprimir todos", 't', this);

	JPanel
		panelGuias = new JPanel(new GridBagLayout());

	private final ArrayList<String> guias = new ArrayList<String>();

	private String filial,
				   requisicao;

	private boolean agrupaAmb,
					faturarFaltante,
					imprimirExameFaltaMaterial;

	/**
	 * Stays -1 until setDadosRequisicao provides a real type.
	 */
	private int tipoGuia = -1;

	/**
	 * Picks the constructor that matches the owner's type; for any other owner, including null, it
	 * returns null instead of a dialog.
	 */
	public static TelaGuias novaInstancia(Object owner) {
		if(owner instanceof Dialog) {
			return new TelaGuias((Dialog)owner, TITULO);
		}
		else if(owner instanceof Frame) {
			return new TelaGuias((Frame)owner, TITULO);
		}
		return null;
	}

	public TelaGuias(Frame owner, String titulo) {
		super(owner, titulo);
		montaTela();
	}

	public TelaGuias(Dialog owner, String titulo) {
		super(owner, titulo);
		montaTela();
	}

	private void montaTela() {
		// Fixed at 300x320 and not resizable, so a long list scrolls inside the JScrollPane
		// instead of growing the window.
		setSize(new Dimension(300, 320));
		setLocationRelativeTo(this.getParent());
		setModal(true);
		setResizable(false);

		GridBagConstraints
			c = new GridBagConstraints();

		JPanel
			panel = new JPanel(new GridBagLayout());

		setContentPane(panel);

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(new JLabel("Selecione a guia que será impressa"), c);

		// Rows are label 0, list 1, buttons 2. The list is added last with weighty 1.0 and fill
		// BOTH, so only the list takes the spare height.
		c.gridy = 2;
		panel.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonImprimirTodos, buttonFechar}), c);

		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 1;
		panel.add(new JScrollPane(panelGuias), c);

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Rows are built only when the dialog is shown, so data set after showing is not
				// used. With 3 guias, rows 0 to 2 hold PanelGuia entries and the filler goes in
				// row 3.
				if(guias.size() > 0) {
					for(int i = 0; i < guias.size(); i++) {
						GridBagConstraints
							g = new GridBagConstraints();

						g.gridx = 0;
						g.gridy = i;
						g.weightx = 1.0;
						g.fill = GridBagConstraints.HORIZONTAL;

						panelGuias.add(new PanelGuia(filial, requisicao, guias.get(i), agrupaAmb, tipoGuia), g);
					}

					GridBagConstraints
						g = new GridBagConstraints();

					g.gridx = 0;
					g.gridy = guias.size();
					g.weightx = 1.0;
					g.weighty = 1.0;
					g.fill = GridBagConstraints.BOTH;

					// The empty panel takes all the leftover height (weighty 1.0), which keeps the
					// guia rows packed at the top.
					panelGuias.add(new JPanel(), g);

					panelGuias.revalidate();
					panelGuias.repaint();
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() ==  buttonFechar) {
			setVisible(false);
			dispose();
		}
		else if(e.getSource() == buttonImprimirTodos) {
			try {
				Registro
					configTiss = ImprimirGuia.getConfiguracaoTiss(filial, requisicao);

				// The first exception stops the loop, so guias already printed stay printed and
				// the rest are skipped.
				for(String g: guias) {
					ImprimirGuia.imprimir(filial, requisicao, g, agrupaAmb, imprimirExameFaltaMaterial, tipoGuia, configTiss, ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				}
			}
			catch(Exception e2) {
				ErrorLogger.mostraMensagem(null, e2.getMessage(), e2.getStackTrace(), "TelaGuias(707)");
			}
		}
	}

	public void setDadosRequisicao(String filial, String requisicao, boolean agrupaAmb, boolean faturarFaltante, boolean imprimirExameFaltaMaterial, int tipoGuia) {
		this.filial = filial;
		this.requisicao = requisicao;
		this.agrupaAmb = agrupaAmb;
		this.faturarFaltante = faturarFaltante;
		this.imprimirExameFaltaMaterial = imprimirExameFaltaMaterial;
		this.tipoGuia = tipoGuia;
	}

	public void adicionaGuia(String guia) {
		// Duplicates are ignored because indexOf compares with equals, and the first-added order
		// is kept for display and printing.
		if(guias != null && guias.indexOf(guia) < 0) {
			guias.add(guia);
		}
	}
}
