/*
 * Dialog where the user picks a convênio and a médico for import and hands back the matching
 * records. The factory builds it over a Frame or Dialog parent, and montaTela lays out the form,
 * wires the listeners, loads the initial keys and puts focus on the convênio field. Each record
 * can be found three ways: by typed keys when a field loses focus, through a search dialog opened
 * with F2 or the small buttons, or from the keys given at creation. The found records live in
 * convenioAux and medicoAux, their names show in the bordered labels, and OK succeeds only when
 * both are set.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.MedicoService;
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
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class JanelaConfiguracaoImportacao extends AbstractDialogoOKCancelar {

	private TTextField textConvenio = new TTextField(10, TTextField.INTEIRO);
	private TTextField textCrmMedico = new TTextField(10, TTextField.INTEIRO);
	
	private JComboBox comboConselhos = new JComboBox<>(ConstantesGerais.CONSELHOS);
	private JComboBox comboUfs = new JComboBox<>(ConstantesGerais.ESTADOS);
	
	private JLabel labelConvenio = new JLabel("Convênio:");
	private JLabel labelMedico = new JLabel("Médico:");
	private JLabel labelVlrConvenio = new JLabel();
	private JLabel labelVlrMedico = new JLabel();

	private JButton buttonConvenio = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
	private JButton buttonMedico = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);

	private String codigoConvenio = null;
	private String crmMedico = null;
	private String conselhoMedico = null;
	private String ufMedico = null;

	private ConvenioVO convenioAux = null;
	private MedicoVO medicoAux = null;
	
	/**
	 * The parent's type picks the constructor; any Window that is neither a Frame nor a Dialog
	 * gets null, so callers must check the result.
	 */
	public static JanelaConfiguracaoImportacao novaInstancia(Window pai, String codigoConvenio, String crmMedico, String conselhoMedico, String ufMedico) {
		if (pai instanceof Frame) {
			return new JanelaConfiguracaoImportacao((Frame) pai, codigoConvenio, crmMedico, conselhoMedico, ufMedico);
		}
		if (pai instanceof Dialog) {
			return new JanelaConfiguracaoImportacao((Dialog) pai, codigoConvenio, crmMedico, conselhoMedico, ufMedico);
		}

		return null;
	}
	
	private JanelaConfiguracaoImportacao(Dialog pai, String codigoConvenio, String crmMedico, String conselhoMedico, String ufMedico) {
		super(pai, "Configurações de importação");

		// The four keys must be stored before montaTela, because montaTela ends in carregaDados,
		// which reads them to pre-fill the form.
		this.codigoConvenio = codigoConvenio;
		this.crmMedico = crmMedico;
		this.conselhoMedico = conselhoMedico;
		this.ufMedico = ufMedico;

		montaTela();
	}

	private JanelaConfiguracaoImportacao(Frame pai, String codigoConvenio, String crmMedico, String conselhoMedico, String ufMedico) {
		super(pai, "Configurações de importação");

		this.codigoConvenio = codigoConvenio;
		this.crmMedico = crmMedico;
		this.conselhoMedico = conselhoMedico;
		this.ufMedico = ufMedico;

		montaTela();
	}

	private void montaTela() {
		final JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		
		// Borders make the read-only name labels look like display boxes beside the input fields.
		ScreenUtil.setBorda(new JComponent[] {labelVlrConvenio, labelVlrMedico }, new TitledBorder(""));
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		labelConvenio.setDisplayedMnemonic('o');
		labelConvenio.setLabelFor(textConvenio);

		// Linha do convenio
		panelCentral.add(labelConvenio, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textConvenio.setMinimumSize(new Dimension(70, 20));
		textConvenio.setPreferredSize(new Dimension(70, 20));
		panelCentral.add(textConvenio, c);
		
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		panelCentral.add(buttonConvenio, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// The convênio name label starts at column 3 and spans four columns, so it ends at column
		// 6, the same column as the médico name label on the row below; weightx 1 lets it take any
		// extra width.
		c.gridwidth = 4;
		c.insets = new Insets(1, 1, 0, 1);
		labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
		labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
		panelCentral.add(labelVlrConvenio, c);

		// Linha do medico (conselho / UF / CRM)
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 0, 0);
		labelMedico.setDisplayedMnemonic('M');
		labelMedico.setLabelFor(comboConselhos);

		panelCentral.add(labelMedico, c);

		c.gridx++;
		comboConselhos.setMinimumSize(new Dimension(70, 20));
		comboConselhos.setPreferredSize(new Dimension(70, 20));
		panelCentral.add(comboConselhos, c);

		c.gridx++;
		// The médico row places the conselho combo at column 1, UF at columns 2 to 3, CRM at
		// column 4, the button at 5 and the name at 6.
		c.gridwidth = 2;
		comboUfs.setMinimumSize(new Dimension(50, 20));
		comboUfs.setPreferredSize(new Dimension(50, 20));
		panelCentral.add(comboUfs, c);
		
		c.gridx += 2;
		c.gridwidth = 1;
		textCrmMedico.setMinimumSize(new Dimension(70, 20));
		textCrmMedico.setPreferredSize(new Dimension(70, 20));
		panelCentral.add(textCrmMedico, c);

		c.gridx++;
		panelCentral.add(buttonMedico, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelVlrMedico.setMinimumSize(new Dimension(20, 20));
		labelVlrMedico.setPreferredSize(new Dimension(20, 20));
		c.insets = new Insets(1, 1, 0, 1);
		panelCentral.add(labelVlrMedico, c);

		textConvenio.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaConvenio();
				}
			}
		});
		
		// Clearing the field clears both the shown name and the record, so OK will refuse until a
		// convênio is chosen again; any other text triggers a lookup for the default branch.
		textConvenio.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textConvenio)) {
					labelVlrConvenio.setText("");
					convenioAux = null;
				}else{
					buscaConvenio(Variaveis.filialPadrao, textConvenio.getText());					
				}
			}
		});

		textCrmMedico.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaMedico();
				}
			}
		});
		
		textCrmMedico.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textCrmMedico)) {
					labelVlrMedico.setText("");
					medicoAux = null;
				}else{
					// The lookup uses whatever conselho and UF the combos show at the moment,
					// together with the typed CRM.
					buscaMedico(Variaveis.filialPadrao, textCrmMedico.getText(), 
							comboUfs.getSelectedItem().toString(), comboConselhos.getSelectedItem().toString());
				}
			}
		});
		
		// Janela
		setSize(530, 130);
		setResizable(false);
		ScreenUtil.centralizar(this);
		
		// Loading runs after the layout, so a lookup that finds a record can fill the fields and
		// labels.
		carregaDados();
		
		ScreenUtil.requisitarFoco(textConvenio);
	}
	
	private void carregaDados() {
		// Both records are reset first because the lookups assign them only on a hit; an empty
		// initial key leaves the record null and OK refused.
		convenioAux = null;
		buscaConvenio(Variaveis.filialPadrao, codigoConvenio);
		
		medicoAux = null;
		buscaMedico(Variaveis.filialPadrao, crmMedico, ufMedico, conselhoMedico);
	}
	
	private void buscaConvenio(String filial, String codigoConvenio) {
		// An empty code skips the lookup entirely, so the label and convenioAux keep their
		// previous state.
		if (!Funcoes.textoVazio(codigoConvenio)){
			try {
				convenioAux = (ConvenioVO) new ConvenioService().getVO(filial, codigoConvenio);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do convênio.", e.getStackTrace());
			} 
			
			// If the service throws, convenioAux keeps whatever it held before, so the branch
			// below may still show an older record.
			if (convenioAux != null) {
				// The field is rewritten from the record, so the text shown always matches the
				// convênio that was resolved.
				textConvenio.setText(convenioAux.getCodigo().toString());
				labelVlrConvenio.setText(convenioAux.getFantasia());
			} else {
				labelVlrConvenio.setText("Não cadastrado");
			}
		}
	}
	
	private void buscaMedico(String filial, String crmMedico, String ufMedico, String conselhoMedico) {
		// CRM, conselho and UF are all required; if any one is empty there is no lookup and
		// medicoAux stays as it was.
		if (!Funcoes.textoVazio(crmMedico) && !Funcoes.textoVazio(conselhoMedico) && !Funcoes.textoVazio(ufMedico)){
			// The keys are named after the médico's columns, and LinkedHashMap keeps them in
			// insertion order: filial, CRM, UF, conselho.
			LinkedHashMap<String, Object> chaves = new LinkedHashMap<>();
			chaves.put("fil_codigo", filial);
			chaves.put("med_crm", crmMedico);
			chaves.put("med_uf", ufMedico);
			chaves.put("med_conselho", conselhoMedico);
			
			try {
				medicoAux = (MedicoVO) new MedicoService().getVO(chaves);
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do médico.", e.getStackTrace());
			} 
			
			if (medicoAux != null) {
				// The combos and the CRM field are synced to the record found, which also corrects
				// any selection the user typed.
				comboConselhos.setSelectedItem(medicoAux.getConselho());
				comboUfs.setSelectedItem(medicoAux.getUf());
				textCrmMedico.setText(medicoAux.getCrm());
				labelVlrMedico.setText(medicoAux.getNome());
			} else {
				labelVlrMedico.setText("Não cadastrado");
			}
		}
	}
	
	/**
	 * The form is valid only when both the convênio and the médico lookups found a record; there
	 * are no checks on the text itself.
	 */
	private boolean validaCampos() {
		if (convenioAux == null) {
			return false;
		}
		
		if (medicoAux == null) {
			return false;
		}
		
		return true;
	}

	@Override
	protected boolean acaoOk() {
		// OK is accepted only when validaCampos passes.
		return validaCampos();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The base class handles the event first; after that the two search buttons open their
		// search dialogs, and any other source does nothing here.
		super.actionPerformed(e);
		
		if (e.getSource() == buttonConvenio) {
			pesquisaConvenio();
		} else if (e.getSource() == buttonMedico) {
			pesquisaMedico();
		}
	}
	
	private void pesquisaConvenio() {
		// A null result means nothing was chosen, and the current convênio and its fields stay
		// unchanged.
		ConvenioVO convenio = (ConvenioVO) new ConvenioService().pesquisaVO(this, new ConvenioVO(), "Pesquisando convênios", false);
		
		if(convenio != null) {
			convenioAux = convenio;
			textConvenio.setText(convenio.getCodigo().toString());
			labelVlrConvenio.setText(convenio.getFantasia());
		}
	}
	
	private void pesquisaMedico() {
		// A chosen médico replaces the current one and rewrites the conselho, UF, CRM and name at
		// once, so all four stay consistent.
		MedicoVO medico = (MedicoVO) new MedicoService().pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", false);
		
		if(medico != null) {
			medicoAux = medico;
			comboConselhos.setSelectedItem(medico.getConselho());
			comboUfs.setSelectedItem(medico.getUf());
			textCrmMedico.setText(medico.getCrm());
			labelVlrMedico.setText(medico.getNome());
		}
	}
	
	/**
	 * Returns null if no convênio was resolved; callers should read it after OK, when validaCampos
	 * guaranteed it is set.
	 */
	public ConvenioVO getConvenio() {
		return convenioAux;
	}
	
	/**
	 * Returns null if no médico was resolved; after an accepted OK it is set.
	 */
	public MedicoVO getMedico() {
		return medicoAux;
	}
}
