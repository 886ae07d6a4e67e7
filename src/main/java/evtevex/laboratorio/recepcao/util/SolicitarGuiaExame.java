/*
 * Dialog built on AbstractDialogoOKCancelar that collects an exam's guide number, guide date and
 * guide validity, or a "Deve guia" flag. The constructor arguments fix the mode. isExigeValidade
 * and diasValidade decide whether a validity row is laid out, and whether the validity is typed in
 * or derived from the guide date. The caller pre-fills values through the setters, shows the
 * dialog and then reads the getters; the dates returned by getDataGuia and getValidadeGuia are
 * stored only by acaoOk. acaoOk runs its checks in a fixed order and, at the first failure, warns,
 * moves focus to the offending field and returns false.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Acesso;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitarGuiaExame extends AbstractDialogoOKCancelar { 

	private final TTextField textGuia = new TTextField(20, "[a-zA-Z0-9./-]+");
	private final TTextField textDataGuia = new TTextField(10, TTextField.DATA);
	private final TTextField textValidadeGuia = new TTextField(10, TTextField.DATA);
	private final JButton buttonBuscaDataGuia = ComponenteFactory.novoJButton(this, true);
	private final JButton buttonBuscaValidadeGuia = ComponenteFactory.novoJButton(this, true);
	private final JCheckBox checkDeveGuia = new JCheckBox("Deve guia");
	/**
	 * Set through setExigirValidadeGuia. When true, acaoOk requires the guide date and, in
	 * typed-validity mode, the validity as well.
	 */
	private boolean exigirDataGuia = false;
	/**
	 * With isExigeValidade, 0 means the user types the validity, and a positive value means acaoOk
	 * derives it from the guide date with somaDias.
	 */
	private int diasValidade = 0;
	/**
	 * dataGuia and validadeGuia hold the parsed results of the last acaoOk call, not the live
	 * field text.
	 */
	private Date dataGuia = null;
	private Date validadeGuia = null;
	/**
	 * Compared against the validity so that an expired guide is rejected.
	 */
	private Date dataRequisicao = null;
	private boolean isExigeValidade = false;
	
	/**
	 * An owner that is neither a Frame nor a Dialog, including null, yields null.
	 */
	public static SolicitarGuiaExame novaInstancia(Object owner, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
        if (owner instanceof Frame) {
            return new SolicitarGuiaExame((Frame)owner, isExigeValidade, diasValidade, dataRequisicao);
        } else if (owner instanceof Dialog) {
            return new SolicitarGuiaExame((Dialog)owner, isExigeValidade, diasValidade, dataRequisicao);
        }
		return null;
	}

	public SolicitarGuiaExame(Dialog owner, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
        super(owner, "Guia do exame");
        this.diasValidade = diasValidade;
        this.dataRequisicao = dataRequisicao;
        this.isExigeValidade = isExigeValidade;
		montaTela();
        ScreenUtil.requisitarFoco(textGuia);
	}
    
    public SolicitarGuiaExame(Frame owner, boolean isExigeValidade, int diasValidade, Date dataRequisicao) {
        super(owner, "Guia do exame");
        this.diasValidade = diasValidade;
        this.dataRequisicao = dataRequisicao;
        this.isExigeValidade = isExigeValidade;
        montaTela();
        ScreenUtil.requisitarFoco(textGuia);
    }

	private void montaTela() {
		// The height grows by 40 instead of 25 when the validity row is laid out, giving 190
		// rather than 175 pixels.
		setSize(new Dimension(260, 150 + (isExigeValidade && diasValidade == 0 ? 40 : 25)));
		setLocationRelativeTo(this.getParent());
		setResizable(false);
		
		textDataGuia.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// In typed-validity mode, leaving a non-empty date field copies the date into the
				// validity field and overwrites whatever was there.
				if (isExigeValidade && diasValidade == 0 && !Funcoes.textoVazio(textDataGuia)) {
					textValidadeGuia.setText(textDataGuia.getText());
				}
			}
		});
		
		// Focus on textGuia is requested after construction, on the first open here and on every
		// show below, so it also lands there when the same dialog is shown again.
		addWindowListener(new WindowAdapter() { 
            @Override
            public void windowOpened(WindowEvent e) { 
                ScreenUtil.requisitarFoco(textGuia); 
            } 
        });

		// Selecting "Deve guia" clears and disables every guide input, and clearing the box
		// re-enables them and focuses textGuia. setDeveGuia triggers this listener the same way
		// whenever it changes the state.
		checkDeveGuia.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					textGuia.setText("");
					textDataGuia.setText("");
					textValidadeGuia.setText("");
					buttonBuscaDataGuia.setEnabled(false);
					buttonBuscaValidadeGuia.setEnabled(false);
					textGuia.setEnabled(false);
					textDataGuia.setEnabled(false);
					textValidadeGuia.setEnabled(false);
				} else {
					buttonBuscaDataGuia.setEnabled(true);
					buttonBuscaValidadeGuia.setEnabled(true);
					textGuia.setEnabled(true);
					textDataGuia.setEnabled(true);
					textValidadeGuia.setEnabled(true);
					textGuia.grabFocus();
				}
			}
		});

		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());

		// Column 0 holds the labels, column 1 the text fields (textGuia spans into column 2) and
		// column 2 the calendar buttons. The validity row is added only in the same mode that
		// makes the dialog taller.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1,1,1,1);
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		// Labels
		panel.add(new JLabel("Guia:"), c);
		c.gridy++;
		panel.add(new JLabel("Data:"), c);
		if (isExigeValidade && diasValidade == 0) {
			c.gridy++;
			panel.add(new JLabel("Validade:"), c);
		}
		
		// Componentes
		c.gridy = 0;
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = 2;
		textGuia.setPreferredSize(new Dimension(100, 20));
		textGuia.setMinimumSize(new Dimension(100, 20));
		panel.add(textGuia, c);
		c.gridy++;
		c.gridwidth = 1;
		textDataGuia.setPreferredSize(new Dimension(100, 20));
		textDataGuia.setMinimumSize(new Dimension(100, 20));
		panel.add(textDataGuia, c);
		if (isExigeValidade && diasValidade == 0) {
			c.gridy++;
			c.gridwidth = 1;
			textValidadeGuia.setPreferredSize(new Dimension(100, 20));
			textValidadeGuia.setMinimumSize(new Dimension(100, 20));
			panel.add(textValidadeGuia, c);
		}
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		buttonBuscaDataGuia.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataGuia.setMinimumSize(new Dimension(20, 20));
		c.gridx++;
		c.gridy = 1;
		panel.add(buttonBuscaDataGuia, c);
		if (isExigeValidade && diasValidade == 0) {
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			buttonBuscaValidadeGuia.setPreferredSize(new Dimension(20, 20));
			buttonBuscaValidadeGuia.setMinimumSize(new Dimension(20, 20));
			c.gridy++;
			panel.add(buttonBuscaValidadeGuia, c);
		}
		
		// The checkbox goes in the row after the last field row: row 3 when the validity row
		// exists and row 2 otherwise.
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		checkDeveGuia.setPreferredSize(new Dimension(50, 15));
		checkDeveGuia.setMinimumSize(new Dimension(50, 15));
		panel.add(checkDeveGuia, c);
		
		// The empty panel is the only cell with vertical weight, so GridBagLayout gives it all
		// spare height. The gridy reset followed by the increment places it at row 1, spanning
		// three columns.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		panel.add(new JPanel(), c);

		// The calendar buttons are kept out of keyboard focus traversal; F2 in the date field
		// opens the same calendar.
		buttonBuscaDataGuia.setFocusable(false);
		buttonBuscaValidadeGuia.setFocusable(false);
		
		// The checkbox is visible only when Acesso.getAcesso returns true for
		// Requisicao.ACESSO_DEVE_GUIA.
		checkDeveGuia.setVisible(Acesso.getAcesso(Requisicao.ACESSO_DEVE_GUIA));
		
		textDataGuia.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) buscaDataGuia();
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				textGuia.grabFocus();
			}
		});
	}

	@Override
	public boolean acaoOk() {
		// The date format is checked before the "Deve guia" shortcut; a selected checkbox has
		// already emptied the field, so that case passes here.
		if (!Funcoes.textoVazio(textDataGuia.getText()) && !Funcoes.verificaData(textDataGuia.getText())) {
			Funcoes.mensagem(this, "Data da guia incorreta.", Funcoes.MENSAGEM_AVISO);
			textDataGuia.selectAll();
			ScreenUtil.requisitarFoco(textDataGuia);
			return false;
		}
		// Owing the guide is accepted at once with both dates null and the number cleared, and
		// every later check is skipped.
		if (checkDeveGuia.isSelected()) {
			dataGuia = null;
			validadeGuia = null;
			textGuia.clear();
			return true;
		} else if (Funcoes.textoVazio(textGuia)) {
			Funcoes.mensagem(this, "A guia não foi informada.", Funcoes.MENSAGEM_AVISO);
			textGuia.selectAll();
			ScreenUtil.requisitarFoco(textGuia);
			return false;
		}
		// Empty fields give null; non-empty ones are parsed with the dd/MM/yyyy pattern.
		dataGuia = Funcoes.textoVazio(textDataGuia.getText()) ? null : Funcoes.getData("dd/MM/yyyy", textDataGuia.getText());
		validadeGuia = Funcoes.textoVazio(textValidadeGuia.getText()) ? null : Funcoes.getData("dd/MM/yyyy", textValidadeGuia.getText());
		if (exigirDataGuia && dataGuia == null) {
			Funcoes.mensagem(this, "Data da guia não informada.", Funcoes.MENSAGEM_AVISO);
			textDataGuia.selectAll();
			ScreenUtil.requisitarFoco(textDataGuia);
			return false;
		}
		// This is the typed-validity branch, taken for any diasValidade of zero or less. A missing
		// validity is accepted only when exigirDataGuia is false. A validity that is given is
		// rejected when comparaData(dataGuia, validadeGuia) or comparaData(dataRequisicao,
		// validadeGuia) is positive.
		if (isExigeValidade && diasValidade <= 0) {
			if (validadeGuia == null && !exigirDataGuia) {
				return true;
			} else if (validadeGuia == null && exigirDataGuia) {
				Funcoes.mensagem(this, "A validade da guia deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textValidadeGuia);
				return false;
			} else if (validadeGuia != null && Funcoes.comparaData(dataGuia, validadeGuia) > 0) {
				Funcoes.mensagem(this, "A validade informada é anterior à data da guia.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textValidadeGuia);
				return false;
			} else if (Funcoes.comparaData(dataRequisicao, validadeGuia) > 0) {
				Funcoes.mensagem(this, "A validade da guia expirou.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textValidadeGuia);
				return false;
			}
			return true;
		} else if (!isExigeValidade) {
			validadeGuia = null;
			return true;
		}
		// The remaining case is a positive diasValidade. Here the validity comes from somaDias on
		// the guide date, ignoring the validity field, and then goes through the same two
		// comparisons as a typed validity.
		validadeGuia = Funcoes.somaDias(dataGuia, diasValidade);
		if (Funcoes.comparaData(dataGuia, validadeGuia) > 0) {
			Funcoes.mensagem(this, "A validade informada é anterior à data da guia.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textValidadeGuia);
			return false;
		}
		if (Funcoes.comparaData(dataRequisicao, validadeGuia) > 0) {
			Funcoes.mensagem(this, "A validade da guia expirou.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textValidadeGuia);
			return false;
		}
		return true;
	}

	/**
	 * Clicks on the two calendar buttons are handled here; every other source is passed to the
	 * superclass handler.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaDataGuia) buscaDataGuia();
		else if (e.getSource() == buttonBuscaValidadeGuia) buscaValidadeGuia();
		else super.actionPerformed(e);
	}

	/**
	 * Abre o calendário para a data da guia.
	 * Método atrelado ao evento do botão buscar.
	 */
	private void buscaDataGuia() {
		Funcoes.mostraData(textDataGuia, buttonBuscaDataGuia, getPanelCentral(), true);
	}
	
	/**
	 * Abre o calendário para a validade da guia.
	 * Método atrelado ao evento do botão buscar.
	 */
	private void buscaValidadeGuia() {
		Funcoes.mostraData(textValidadeGuia, buttonBuscaValidadeGuia, getPanelCentral(), true);
	}

	public void setGuia(String guia) {
		this.textGuia.setText(guia);
	}
	
	/**
	 * A null date leaves the field's current text unchanged rather than clearing it.
	 */
	public void setDataGuia(Date data) 	{
		if (data != null) this.textDataGuia.setText(Funcoes.formataData(data));
	}
	
	public void setValidadeGuia(Date data) 	{
		if (data != null) this.textValidadeGuia.setText(Funcoes.formataData(data));
	}

	public void setDeveGuia(boolean deveGuia) {
		this.checkDeveGuia.setSelected(deveGuia);
	}
	
	/**
	 * Reads the live field, trimmed, so it reflects the text even before acaoOk runs; after an
	 * accepted "Deve guia" it is empty because acaoOk cleared the field.
	 */
	public String getGuia() {
		return textGuia.getText().trim();
	}

	/**
	 * Returns the value stored by the last acaoOk call; setDataGuia alone does not change it.
	 */
	public Date getDataGuia() {
		return dataGuia;
	}
	
	public Date getValidadeGuia() {
		return validadeGuia;
	}

	public boolean isDeveGuia() {
		return checkDeveGuia.isSelected();
	}
	
	/**
	 * Shows the exam description as the titled border of the central panel.
	 */
	public void setDescricaoExame(String descricao) {
		getPanelCentral().setBorder(BorderFactory.createTitledBorder(descricao));
	}

	/**
	 * @return the exigirValidadeGuia
	 */
	public boolean isExigirValidadeGuia() {
		// Returns the same flag that acaoOk uses to require the guide date, not only the validity.
		return exigirDataGuia;
	}

	/**
	 * @param exigirValidadeGuia the exigirValidadeGuia to set
	 */
	public void setExigirValidadeGuia(boolean exigirValidadeGuia) {
		this.exigirDataGuia = exigirValidadeGuia;
	}
}
