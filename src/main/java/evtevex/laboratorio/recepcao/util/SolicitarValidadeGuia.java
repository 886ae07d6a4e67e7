/*
 * Shows a modal dialog that collects a guide date and, when required, a guide validity date, then
 * classifies them into one of the status constants. The constructor flags decide at build time
 * whether the validity field is laid out and how tall the window is. OK and Cancelar only hide the
 * window. The caller then calls getOK, which reads the fields, fills the cached dates and returns
 * the status. getData and getValidade return only what getOK or the setters last stored, so call
 * them after getOK.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Acesso;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The int constants are the possible results of getOK, and callers compare against them.
 */
public class SolicitarValidadeGuia extends JDialog {
	private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private final JPanel panelTopo = new JPanel(null);
	private final JButton buttonSalvar = new JButton("OK");
	private final JButton buttonCancelar = new JButton("Cancelar");
	private final TTextField txtValidade = new TTextField(10, TTextField.DATA);
	private final TTextField txtData = new TTextField(10, TTextField.DATA);
	private final JLabel labelValidade = new JLabel("Validade:");
	private final JLabel labelData = new JLabel("Data:");
	private final JButton buttonBuscaValidade = new JButton();
	private final JButton buttonBuscaData = new JButton();
	private final JCheckBox checkDeveGuia = ComponenteFactory.novoJCheckBox("Sem pedido/guia", 'd');
	/**
	 * A value above zero means getOK derives the validity from the guide date, so the validity
	 * field is not laid out. Zero, together with isExigeValidade, means the user types the
	 * validity.
	 */
	private int diasValidade = 0;
	/**
	 * Cached results: written by getOK, setData and setValidade, and read back by getData and
	 * getValidade.
	 */
	private Date validadeGuia = null;
	private Date dataGuia = null;
	private Date dataRequisicao = null;
	private boolean isExigeValidade = false;
	public static final int DEVE_GUIA = 0;
	public static final int DATA_INVALIDA = 1;
	public static final int DATA_OK = 2;
	public static final int DATA_ANTERIOR = 3;
	public static final int GUIA_EXPIROU = 4;
	private boolean ok = false;

	public SolicitarValidadeGuia(Frame owner, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
		super(owner, "Dados da guia");
		this.diasValidade = diasValidade;
		this.dataRequisicao = dataRequisicao;
		this.isExigeValidade = isExigeValidade;
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public SolicitarValidadeGuia(Dialog owner, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
		super(owner, "Dados da guia");
		this.diasValidade = diasValidade;
		this.dataRequisicao = dataRequisicao;
		this.isExigeValidade = isExigeValidade;
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		setLayout(new BorderLayout());

		// The height is 185 when the validity field is shown and 150 otherwise, making room for
		// the extra row.
		setSize(175, 130 + ((isExigeValidade && diasValidade == 0) ? 55 : 20));
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		add(panelBotoes, BorderLayout.SOUTH);
		add(panelTopo, BorderLayout.CENTER);
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		panelTopo.add(labelData);
		panelTopo.add(txtData);
		panelTopo.add(buttonBuscaData);
		panelTopo.add(labelValidade);
		panelTopo.add(txtValidade);
		panelTopo.add(buttonBuscaValidade);
		panelTopo.add(checkDeveGuia);

		labelData.setBounds(5, 5, 130, 14);
		txtData.setBounds(5, 20, 110, 21);
		buttonBuscaData.setBounds(116, 20, 20, 20);
		buttonBuscaData.setFocusable(false);

		// If this condition is false, the validity label, field and button get no bounds. Under
		// the null layout of panelTopo they keep zero size and stay hidden.
		if (isExigeValidade && diasValidade == 0) {
			labelValidade.setBounds(5, 40, 130, 14);
			txtValidade.setBounds(5, 55, 110, 21);
			buttonBuscaValidade.setBounds(116, 55, 20, 20);
			buttonBuscaValidade.setFocusable(false);
		}

		// The checkbox moves down 40 pixels to sit below the validity row when that row is shown.
		checkDeveGuia.setBounds(5, 45 + ((isExigeValidade && diasValidade == 0) ? 40 : 0), 160, 18);
		checkDeveGuia.setVisible(Acesso.getAcesso(Requisicao.ACESSO_DEVE_GUIA));

		// Prefills the validity with the guide date when the user leaves a valid date and the
		// validity is still not a valid date. Moving focus to Cancelar skips this.
		txtData.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (Funcoes.verificaData(txtData.getText()) && !Funcoes.verificaData(txtValidade.getText()) && e.getOppositeComponent() != buttonCancelar) {
					txtValidade.setText(txtData.getText());
				}
			}
		});

		// Selecting the checkbox clears and disables both dates, so getOK returns DEVE_GUIA
		// regardless of them. Clearing it re-enables the fields and returns focus to the date.
		checkDeveGuia.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					txtValidade.setText("");
					txtValidade.setEnabled(false);
					txtData.setText("");
					txtData.setEnabled(false);
					buttonBuscaValidade.setEnabled(false);
					buttonBuscaData.setEnabled(false);
				} else {
					txtValidade.setEnabled(true);
					buttonBuscaValidade.setEnabled(true);
					txtData.setEnabled(true);
					buttonBuscaData.setEnabled(true);
					ScreenUtil.requisitarFoco(txtData);
				}
			}
		});

		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);
		Funcoes.imagemPesquisa(buttonBuscaValidade);
		Funcoes.imagemPesquisa(buttonBuscaData);

		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				setVisible(false);
			}
		});
		// Only rejects text that is present but not a date. Empty fields pass here and are judged
		// later by getOK.
		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtData) && !Funcoes.verificaData(txtData.getText())) {
					Funcoes.mensagem(SolicitarValidadeGuia.this, "Data incorreta.", JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(txtData);
				} else if (!Funcoes.textoVazio(txtValidade) && !Funcoes.verificaData(txtValidade.getText())) {
					Funcoes.mensagem(SolicitarValidadeGuia.this, "Validade incorreta.", JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(txtValidade);
				} else {
					setVisible(false);
				}
			}
		});
		buttonBuscaValidade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtValidade, buttonBuscaValidade, panelTopo, true);
			}
		});
		buttonBuscaData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtData, buttonBuscaData, panelTopo, true);
			}
		});
		txtValidade.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(txtValidade, buttonBuscaValidade, panelTopo, true);
				}
			}
		});
		txtData.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(txtData, buttonBuscaData, panelTopo, true);
				}
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				txtData.selectAll();
				ScreenUtil.requisitarFoco(txtData);
			}
		});
	}

	public Date getValidade() {
		return validadeGuia;
	}

	public Date getData() {
		return dataGuia;
	}

	public void setData(Date data) {
		if (data != null) {
			txtData.setText(Funcoes.formataData(data));
			dataGuia = data;
		}
	}

	public void setValidade(Date validade) {
		if (validade != null) {
			txtValidade.setText(Funcoes.formataData(validade));
			validadeGuia = validade;
		}
	}

	/**
	 * The checks run in a fixed order, and the first match wins: checkbox, then a missing or
	 * invalid guide date, then the validity rules. For example, with the checkbox unchecked and an
	 * empty date, the result is DATA_INVALIDA before any validity is looked at.
	 */
	public int getOK() {
		if (checkDeveGuia.isSelected()) {
			return DEVE_GUIA;
		} else if (Funcoes.textoVazio(txtData) || !Funcoes.verificaData(txtData.getText())) {
			return DATA_INVALIDA;
		}

		dataGuia = Funcoes.stringToDate(txtData.getText());
		// In this branch the user typed the validity. It must be present and valid. Otherwise the
		// result is DATA_INVALIDA.
		if (isExigeValidade && diasValidade <= 0) {
			validadeGuia = Funcoes.textoVazio(txtValidade) ? null : Funcoes.stringToDate(txtValidade.getText());

			if (!Funcoes.verificaData(txtData.getText())) {
				return DATA_INVALIDA;
			}
			if (isExigeValidade && (validadeGuia == null || !Funcoes.verificaData(txtValidade.getText()))) {
				return DATA_INVALIDA;
			}
			// A positive comparaData of the guide date against the validity gives DATA_ANTERIOR. A
			// positive comparaData of the request date against the validity gives GUIA_EXPIROU.
			if (validadeGuia != null && Funcoes.comparaData(dataGuia, validadeGuia) > 0) {
				return DATA_ANTERIOR;
			}
			if (Funcoes.comparaData(dataRequisicao, validadeGuia) > 0) {
				return GUIA_EXPIROU;
			}
			return DATA_OK;
		} else {
			// When no validity is required, the cache is reset to null. Otherwise the validity is
			// computed by Funcoes.somaDias from the guide date and diasValidade, then checked with
			// the same two comparisons as the typed case.
			if (!isExigeValidade) {
				validadeGuia = null;
			} else {
				validadeGuia = Funcoes.somaDias(dataGuia, diasValidade);
				if (Funcoes.comparaData(dataGuia, validadeGuia) > 0) {
					return DATA_ANTERIOR;
				}
				if (Funcoes.comparaData(dataRequisicao, validadeGuia) > 0) {
					return GUIA_EXPIROU;
				}
			}
			return DATA_OK;
		}
	}

	/**
	 * Affects only how getOK derives the validity. The field layout was already fixed by the
	 * constructor.
	 */
	public void setDias(int dias) {
		this.diasValidade = dias;
	}
	public boolean getDeveGuia() {
		return checkDeveGuia.isSelected();
	}

	public void setDeveGuia(boolean b) {
		checkDeveGuia.setSelected(b);
	}

	private void setExigirValidadeGuia(boolean exigirValidadeGuia) {
		isExigeValidade = exigirValidadeGuia;
		buttonCancelar.setVisible(!exigirValidadeGuia);
	}
}
