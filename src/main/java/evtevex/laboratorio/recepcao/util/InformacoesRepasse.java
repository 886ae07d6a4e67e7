/*
 * Dialog that collects guide, main guide, enrollment, plan and validity dates, plus a Deve guia
 * flag. Callers get it from novaInstancia, call setConvenio so the enrollment field picks up that
 * convenio's mask, fill the fields with the setters, and read them back with the getters. On OK,
 * acaoOk checks the fields the convenio marks as mandatory, in a fixed order, and returns false at
 * the first failure. Each date field opens a date picker from the button beside it or from the F2
 * key.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Caso o convenio/plano selecionado seja de Repasse, necessita que algumas
 * informações adicionais sejam inseridas
 */
public class InformacoesRepasse extends AbstractDialogoOKCancelar {

	private TTextField textGuia = new TTextField(20);
	
	private TTextField textGuiaPrincipal = new TTextField(20);
	
	private TTextField textMatricula = new TTextField(20);
	
	private TTextField textValidadeGuia = new TTextField(10,TTextField.DATA);
	
	private TTextField textPlano = new TTextField(50);
	
	private TTextField textValidadeCarteira = new TTextField(10, TTextField.DATA);
	
	private JCheckBox checkDeveGuia = ComponenteFactory.novoJCheckBox("Deve guia", 'D');
	
	private JButton buttonValidadeGuia = ComponenteFactory.novoJButton(this, true);
	
	private JButton buttonValidadeCarteira = ComponenteFactory.novoJButton(this, true);
	
	/**
	 * Stays null until setConvenio is called; while it is null, acaoOk accepts any input and the
	 * mask check never runs.
	 */
	private DadosConvenios convenio = null;
	
	// Factory method
	public static InformacoesRepasse novaInstancia(Object pai) {
		// Any owner that is neither a Dialog nor a Frame yields null, so callers must check the
		// result before using it.
		if (pai instanceof Dialog)
			return new InformacoesRepasse((Dialog) pai, "Informações do convênio de repasse");
		else if (pai instanceof Frame)
			return new InformacoesRepasse((Frame) pai, "Informações do convênio de repasse");
		else
			return null;
	}
	
	public InformacoesRepasse(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	public InformacoesRepasse(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	/**
	 * Builds one GridBagLayout row per field: the label goes in column 0, text fields span columns
	 * 1 and 2, date fields sit in column 1 with their picker button in column 2, and the checkbox
	 * goes in column 1 of the last row. Listeners are attached after the layout.
	 */
	private void montaTela() {
		setSize(new Dimension(350,210));
		setLocationRelativeTo(getParent());
		setResizable(false);
		// With COMMIT, text that does not fit the mask stays in the field when focus leaves,
		// instead of being reverted. This lets validaMatriculaDigitada see and report what was
		// typed.
		textMatricula.setFocusLostBehavior(javax.swing.JFormattedTextField.COMMIT);
		// Cria o painel central
		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelCentro.add(ComponenteFactory.novoJLabel("Guia:", 'G', textGuia), c);
		textGuia.setPreferredSize(new Dimension(100,20));
		textGuia.setMinimumSize(textGuia.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 2;
		panelCentro.add(textGuia, c);
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelCentro.add(new JLabel("Guia principal:"), c);
		textGuiaPrincipal.setPreferredSize(new Dimension(100,20));
		textGuiaPrincipal.setMinimumSize(textGuiaPrincipal.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 2;
		panelCentro.add(textGuiaPrincipal, c);
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelCentro.add(new JLabel("Matrícula:"), c);
		textMatricula.setPreferredSize(new Dimension(100,20));
		textMatricula.setMinimumSize(textMatricula.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 2;
		panelCentro.add(textMatricula, c);
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Resets gridwidth, which the field of the previous row left at 2, so the label stays in
		// column 0 alone.
		c.gridwidth = 1;
		panelCentro.add(new JLabel("Plano:"), c);
		textPlano.setPreferredSize(new Dimension(100,20));
		textPlano.setMinimumSize(textPlano.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 2;
		panelCentro.add(textPlano, c);
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = 1;
		panelCentro.add(new JLabel("Validade guia:"), c);
		textValidadeGuia.setPreferredSize(new Dimension(100,20));
		textValidadeGuia.setMinimumSize(textValidadeGuia.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelCentro.add(textValidadeGuia, c);
		buttonValidadeGuia.setPreferredSize(new Dimension(20,20));
		buttonValidadeGuia.setMinimumSize(buttonValidadeGuia.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelCentro.add(buttonValidadeGuia, c);
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = 1;
		panelCentro.add(new JLabel("Validade carteira:"), c);
		textValidadeCarteira.setPreferredSize(new Dimension(100,20));
		textValidadeCarteira.setMinimumSize(textValidadeCarteira.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelCentro.add(textValidadeCarteira, c);
		buttonValidadeCarteira.setPreferredSize(new Dimension(20,20));
		buttonValidadeCarteira.setMinimumSize(buttonValidadeCarteira.getPreferredSize());
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelCentro.add(buttonValidadeCarteira, c);
		// The checkbox row keeps anchor WEST and gridwidth 1 from the previous row, so it sits in
		// column 1 under the date fields.
		c.gridy++;
		c.gridx = 1;
		buttonValidadeCarteira.setPreferredSize(new Dimension(20,20));
		buttonValidadeCarteira.setMinimumSize(buttonValidadeCarteira.getPreferredSize());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelCentro.add(checkDeveGuia, c);
		// Atribui os listeners
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Each time the dialog becomes visible, the pending event is consumed and focus
				// goes to the guide field, so entry always starts there.
				ScreenUtil.consumirEventoAtual();
				ScreenUtil.requisitarFoco(textGuia);
			}
		});
		textValidadeCarteira.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 makes the same mostraData call as clicking the picker button beside this
				// field.
				if (e.getKeyCode()==KeyEvent.VK_F2) {
					Funcoes.mostraData(textValidadeCarteira, buttonValidadeCarteira, (JPanel) buttonValidadeCarteira.getParent(), true);
				}
			}
		});
		textValidadeGuia.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_F2) {
					Funcoes.mostraData(textValidadeGuia, buttonValidadeGuia, (JPanel) buttonValidadeGuia.getParent(), true);
				}
			}
		});
	}
	
	@Override
	public boolean acaoOk() {
		// All checks are skipped when no convenio is set or Deve guia is ticked. Otherwise only
		// the first failing check is reported. For example, a convenio that demands both a guide
		// code and an enrollment, with both fields blank, gets only the guide message and focus on
		// the guide field.
		if (convenio != null && !checkDeveGuia.isSelected()) {
			if (convenio.getExigeCodigoGuia() && Funcoes.textoVazio(textGuia.getText())) {
				Funcoes.mensagem(this, "O código da guia deve ser informado", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textGuia);
				return false;
			} else if (convenio.getExigeMatricula() && Funcoes.textoVazio(textMatricula.getText())) {
				Funcoes.mensagem(this, "A matrícula deve ser informada", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textMatricula);
				return false;
			} else if (convenio.getValidadeGuia() && !Funcoes.verificaData(textValidadeGuia.getText())) {
				Funcoes.mensagem(this, "A validade da guia deve ser informada", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textValidadeGuia);
				return false;
			} else if (convenio.isObrigaValidadeCarteira() && !Funcoes.verificaData(textValidadeCarteira.getText())) {
				Funcoes.mensagem(this, "A validade da carteira/matrícula deve ser informada", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textValidadeCarteira);
				return false;
			} else if (convenio.isObrigaNomePlano() && Funcoes.textoVazio(textPlano.getText())) {
				Funcoes.mensagem(this, "O nome do plano deve ser informado", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textPlano);
				return false;
			} else if (!validaMatriculaDigitada()) {
				Funcoes.mensagem(this, "A matrícula digitada não foi validada pelo formato estipulado pelo convênio", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(textMatricula);
				return false;
			}
		}
		return true;
	}
	
	public void setGuia(String guia) {
		textGuia.setText(guia);
	}
	
	public void setGuiaPrincipal(String guia) {
		textGuiaPrincipal.setText(guia);
	}
	
	/**
	 * With a mask installed, the value goes through setValue so the formatter renders it into the
	 * mask. Without a mask, the text is set as is.
	 */
	public void setMatricula(String matricula) {
		if (textMatricula.getFormatter() != null) 
			textMatricula.setValue(matricula);
		else
			textMatricula.setText(matricula);
	}
	
	public void setValidadeGuia(Date data) {
		// A null date leaves the field empty rather than formatting anything.
		if (data != null) 
			textValidadeGuia.setText(Funcoes.formataData(data));
		else
			textValidadeGuia.setText("");
	}
	
	public void setPlano(String plano) {
		textPlano.setText(plano);
	}
	
	public void setValidadeCarteira(Date data) {
		if (data != null) 
			textValidadeCarteira.setText(Funcoes.formataData(data));
		else
			textValidadeCarteira.setText("");
	}
	
	public void setDeveGuia(boolean b) {
		checkDeveGuia.setSelected(b);
	}
	
	public String getGuia() {
		return textGuia.getText();
	}
	
	public String getGuiaPrincipal() {
		return textGuiaPrincipal.getText();
	}
	
	public String getMatricula() {
		// Returns the displayed text, so with a mask it includes the mask's literal characters.
		return textMatricula.getText();
	}
	
	public Date getValidadeGuia() {
		// The date comes from the TTextField in date mode and is not parsed here.
		return textValidadeGuia.getData();
	}

	public String getPlano() {
		return textPlano.getText();
	}
	
	public Date getValidadeCarteira() {
		return textValidadeCarteira.getData();
	}
	
	public boolean isDeveGuia() {
		return checkDeveGuia.isSelected();
	}
	
	public DadosConvenios getConvenio() {
		return convenio;
	}
	
	/**
	 * Precondition: convenio is not null, since its enrollment pattern is read at once. A
	 * non-empty pattern becomes a MaskFormatter mask; for example, "####" would accept exactly
	 * four digits.
	 */
	public void setConvenio(DadosConvenios convenio) {
		this.convenio = convenio;
		if (!Funcoes.textoVazio(convenio.getMatricula())) {
			try {
				// Clears the value before the new mask is installed, so an enrollment typed under
				// the previous convenio is not carried into the new format.
				textMatricula.setValue(null);
				textMatricula.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(convenio.getMatricula())));
			} catch (Exception ex) {
				// A pattern that MaskFormatter rejects is reported here. The value is already
				// cleared, and the previous formatter factory stays installed.
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "InformacoesRepasse (280)");
			}
		} else {
			// An empty pattern removes any mask, so the enrollment becomes free text and
			// validaMatriculaDigitada accepts anything.
			textMatricula.setValue(null);
			textMatricula.setFormatterFactory(null);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks from the two date buttons open the picker for their own field. Every other
		// source, such as OK and Cancel, goes to the base dialog.
		if (e.getSource() == buttonValidadeCarteira) {
			Funcoes.mostraData(textValidadeCarteira, buttonValidadeCarteira, (JPanel) buttonValidadeCarteira.getParent(), true);
		} else if (e.getSource() == buttonValidadeGuia) {
			Funcoes.mostraData(textValidadeGuia, buttonValidadeGuia, (JPanel) buttonValidadeGuia.getParent(), true);
		}
		else 
			super.actionPerformed(e);
	}

	/**
	 * Returns true when no mask is installed. Otherwise it parses the text with the mask's
	 * formatter and returns false if parsing throws.
	 */
	private boolean validaMatriculaDigitada() {
		boolean erro = false;
		if (textMatricula.getFormatter() != null) {
			try {
				String texto = textMatricula.getText();
				// Parsing is skipped only when the enrollment is optional and the field is empty
				// or still shows exactly what the formatter renders for a null value, meaning the
				// bare mask. So an untouched optional field passes, but a half-filled one is
				// parsed and fails.
				if (convenio.getExigeMatricula() || !(Funcoes.textoVazio(texto) || texto.equals(textMatricula.getFormatter().valueToString(null))))
					textMatricula.getFormatter().stringToValue(texto);
			} catch (Exception ex) {
				erro = true;
			}
		}
		return !erro;
	}
}
