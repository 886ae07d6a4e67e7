package evtevex.laboratorio.cadastro.configurador.whatsapp;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.BodyDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.ButtonsDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.CampoDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.FooterDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.HeaderDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.TemplateDTO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

public class ConfiguradorModeloWhatsApp extends AbstractDialogoOKCancelar {

	private JButton btnCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this,null,null);
	private TTextField textCabecalho = new TTextField(3000);
	private JTextPane textMensagem = new JTextPane();
	private JScrollPane scrollMensagem = new JScrollPane(textMensagem);
	private TTextField textRodape = new TTextField(3000);;
	private TTextField textLink = new TTextField(3000);;
	private JPanel panelCampos = new JPanel();
	JPanel panelEsquerda = new JPanel(null);
	/**
	 * Replaced in montaTela by a GridBagLayout panel before anything is added to it.
	 */
	JPanel panelDireita = new JPanel(null);
	private static final String MENSAGEM_SELECIONE_OS_CAMPOS = "Selecione os campos que serão apresentados na mensagem";
	/**
	 * Target of the next popup selection; set by the "..." button handler just before the popup is
	 * shown.
	 */
	private TTextField campoParaAdicionar = null;
	private JPopupMenu menuCampos = new JPopupMenu();
	/**
	 * Values of the fields built for the section shown most recently, keyed by field name
	 * ("SECTION|placeholder").
	 */
	private Map<String, String> camposConfiguracao = new HashMap<>();
	public static final String REGEX_START = Pattern.quote("{{");
	public static final String REGEX_END = Pattern.quote("}}");
	/**
	 * The reluctant group captures the text between each {{ and }} pair, e.g. "Hi {{nome}},
	 * {{data}}" yields "nome" and "data".
	 */
	public static final Pattern PATTERN = Pattern.compile(REGEX_START + "(.*?)" + REGEX_END);
	private boolean possuiLink = false;
	/**
	 * Every placeholder across all sections, keyed "SECTION|placeholder"; this is the map that OK
	 * validates and converts.
	 */
	private Map <String, String> todosCamposConfiguracao = new HashMap<>();
	/**
	 * Collects components from every panel rebuild; acaoOk walks it in order, so a later field
	 * with the same name overwrites an earlier one.
	 */
	private List <Component> listaTotalComponent = new ArrayList<Component>();
	private transient MensagemWhatsAppDTO mensagemDTO;
	private String jsonTemplate;
	private static final String HEADER = "HEADER";
	private static final String BUTTONS = "BUTTONS";
	private static final String FOOTER = "FOOTER";
	private static final String BODY = "BODY";
	/**
	 * Replaced by the parse result in setJsonTemplate and may end up null, which
	 * getValorCampoConfigurado and converteParaDTO both allow for.
	 */
	private transient TemplateDTO template = new TemplateDTO();
	
	/**
	 * The message DTO and template must be set before montaTela, because the layout reads the link
	 * and the seeding step reads the stored values.
	 */
	public ConfiguradorModeloWhatsApp(Dialog pai, String titulo, MensagemWhatsAppDTO mensagemDTO, String jsonTemplate) {
		super(pai, titulo);
		setMensagemDto(mensagemDTO);
		setJsonTemplate(jsonTemplate);
		montaTela(pai);
	}
	
	public ConfiguradorModeloWhatsApp(Frame pai, String titulo, MensagemWhatsAppDTO mensagemDTO, String jsonTemplate) {
		super(pai, titulo);
		setMensagemDto(mensagemDTO);
		setJsonTemplate(jsonTemplate);
		montaTela(pai);
	
	}
	
	/**
	 * Any owner that is not a Frame is cast to Dialog, so passing another type throws
	 * ClassCastException.
	 */
	public static ConfiguradorModeloWhatsApp novaInstancia(Object pai, MensagemWhatsAppDTO mensagemDTO, String jsonTemplate) {
		if (pai instanceof Frame){
			return new ConfiguradorModeloWhatsApp((Frame)pai, "Configurar modelo", mensagemDTO, jsonTemplate);
		}else {
			return new ConfiguradorModeloWhatsApp((Dialog)pai, "Configurar modelo", mensagemDTO, jsonTemplate);
		}
	}

	public MensagemWhatsAppDTO getMensagemDto() {
		return mensagemDTO;
	}

	public void setMensagemDto(MensagemWhatsAppDTO mensagemDto) {
		this.mensagemDTO = mensagemDto;
	}	

	public TemplateDTO getTemplate() {
		return template;
	}

	public void setTemplate(TemplateDTO template) {
		this.template = template;
	}

	public String getJsonTemplate() {
		return jsonTemplate;
	}

	/**
	 * Also replaces the working template with a fresh parse, which discards any values converted
	 * so far.
	 */
	public void setJsonTemplate(String jsonTemplate) {
		this.jsonTemplate = jsonTemplate;
		setTemplate(TemplateDTO.parse(jsonTemplate));
	}

	/**
	 * The steps run in this order: layout, popup items, buttons, text filling, listeners, and last
	 * the seeding, which scans the filled texts.
	 */
	private void montaTela(Component pai) {
		// Intanciando a tela
		ScreenUtil.centralizar(this);
		setSize(910, 510);
		setLocationRelativeTo(pai);
		getPanelCentral().setLayout(new GridBagLayout());
		getPanelCentral().setBorder(ScreenUtil.criarBordaVazia());
		
		// Adicionando componentes ao Panel da direita
		panelDireita = new JPanel(new GridBagLayout());
		panelDireita.setPreferredSize(new Dimension(600, 415));

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 3;
		panelDireita.add(new JLabel("Cabeçalho:"), c);

		c.gridy++;
		textCabecalho.setEditable(false);
		textCabecalho.setPreferredSize(new Dimension(150, 20));
		panelDireita.add(textCabecalho, c);

		c.weightx = 0;
		c.gridx = 0;
		c.gridy++;
		panelDireita.add(new JLabel("Mensagem:"), c);

		c.gridy++;
		textMensagem.setEditable(false);
		// With a link present, the message area shrinks from 300 to 275 pixels to leave room for
		// the link rows below it.
		possuiLink = !Funcoes.textoVazio(mensagemDTO.getLink());
		textMensagem.setPreferredSize(new Dimension(150, possuiLink ? 275 : 300));
		scrollMensagem.setPreferredSize(new Dimension(150, possuiLink ? 275 : 300));
		panelDireita.add(scrollMensagem, c);

		c.weighty = 0;
		c.gridx = 0;
		c.gridy++;
		c.insets.top = 1;
		panelDireita.add(new JLabel("Rodapé:"), c);

		c.insets.top = 0;
		c.gridy++;
		textRodape.setEditable(false);
		textRodape.setPreferredSize(new Dimension(150, 20));
		panelDireita.add(textRodape, c);

		// The link label and field are added only when the DTO has a non-empty link; otherwise the
		// BUTTONS section is never scanned.
		if (possuiLink) {
			c.weighty = 0;
			c.gridx = 0;
			c.gridy++;
			c.insets.top = 1;
			panelDireita.add(new JLabel("Link:"), c);

			c.insets.top = 0;
			c.gridy++;
			textLink.setEditable(false);
			textLink.setPreferredSize(new Dimension(150, 20));
			panelDireita.add(textLink, c);
		}

		// Adicionando Panel da direita
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		getPanelCentral().add(panelDireita, c);

		// Adicionando panel da esquerda
		c.gridx++;
		c.fill = GridBagConstraints.NORTH;
		c.insets.left = 20;
		getPanelCentral().add(panelEsquerda, c);
		
		//Configurando menu
		for (String campo : ConfiguradorWhatsapp.CAMPOS_DISPONIVEIS) {
			// Each item reports to this dialog, so a selection arrives in actionPerformed.
			JMenuItem item = new JMenuItem(campo);
			menuCampos.add(item);
			item.addActionListener(this);
		}
		
		//Configurando comportamento dos botoes
		getBotaoCancelar().setVisible(false);
		// The base Cancel button is hidden and this one takes its place, so leaving the dialog can
		// be confirmed first.
		getPanelBotoesDireita().add(btnCancelar);
		btnCancelar.addActionListener(e -> {
			if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				// Restoring the template from the original JSON undoes the sections that
				// converteParaDTO rewrote while the dialog was open.
				setTemplate(TemplateDTO.parse(jsonTemplate));
				dispose();
			}
		});
		// Closing the window does nothing, so OK and this Cancel are the only ways out.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setUsuarioPodeCancelar(false);
	
		// The texts must be filled before verificaCamposConfiguracao scans them for placeholders.
		preencheCampos();
		ScreenUtil.requisitarFoco(textMensagem);
		panelEsquerda.setLayout(new FlowLayout());
		panelEsquerda.setPreferredSize(new Dimension(250, 400));
		montaListeners();
		verificaCamposConfiguracao();
	}
	
	/**
	 * Gaining focus rebuilds the side panel for that field's section, and losing focus copies the
	 * panel's current values into camposConfiguracao.
	 */
	private void montaListeners() {
		textCabecalho.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				exibePanelCampos(textCabecalho, HEADER);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				preecheMapCampos();
			}
		});
		
		textMensagem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				exibePanelCamposMensagem(textMensagem);
				((JTextPane)e.getSource()).setBackground(ConstantesGerais.COR_FUNDO);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				((JTextPane)e.getSource()).setBackground(Color.white);
				preecheMapCampos();
			}
		});
		
		textRodape.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				exibePanelCampos(textRodape, FOOTER);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				preecheMapCampos();
			}
		});
		
		textLink.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				exibePanelCampos(textLink, BUTTONS);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				preecheMapCampos();
			}
		});
	}
	
	private void verificaCamposConfiguracao() {
		Matcher matcher = PATTERN.matcher(textMensagem.getText());
		List<String> campos = new ArrayList<String>();
		campos.addAll(getCampos(matcher));
		
		if(possuiLink) {
			totalCamposTipo(textLink.getText(), BUTTONS);
		}
		totalCamposTipo(textCabecalho.getText(), HEADER);
		totalCamposTipo(textRodape.getText(), FOOTER);
		
		for (String campo : campos) {
			// In the message, only a placeholder named "Link" (any case) goes to BUTTONS; all
			// others are treated as BODY.
			boolean isLink = campo.equalsIgnoreCase("Link");
			// A message placeholder named Link, in any case, is filed under BUTTONS and every
			// other one under BODY.
			totalCampos(campo, isLink);
		}
	}
	
	/**
	 * A throwaway field holds the value; the last stored entry whose name matches the placeholder
	 * without regard to case wins. For example, header "Olá {{nome}}" with a stored entry
	 * "NOME"="[Cliente]" gives the key "HEADER|nome" the value "[Cliente]"; the key keeps the
	 * placeholder's own case.
	 */
	private void totalCamposTipo(String texto, String tipo) {
		for (String campo : getCampos(PATTERN.matcher(texto))) {
			TTextField text = new TTextField(3000);
			for (CampoDTO campoDto : getValorCampoConfigurado(tipo)) {
				if (campoDto.getCampo().equalsIgnoreCase(campo)) {
					text.setText(campoDto.getValor());
				}
			}
			todosCamposConfiguracao.put(tipo + "|" + campo, text.getText());
		}
	}
	
	/**
	 * Works like totalCamposTipo for one message placeholder, with the section picked by isLink.
	 */
	private void totalCampos(String campo, boolean isLink) {
		TTextField text = new TTextField(3000);
		if (!isLink) {
			List<CampoDTO> camposConfigurados = getValorCampoConfigurado(BODY);
			for (CampoDTO campoDto : camposConfigurados) {
				if (campoDto.getCampo().equalsIgnoreCase(campo)) {
					text.setText(campoDto.getValor());
				}
			}
			todosCamposConfiguracao.put(BODY+"|"+campo, text.getText());
		} else {
			List<CampoDTO> camposConfigurados = getValorCampoConfigurado(BUTTONS);
			for (CampoDTO campoDto : camposConfigurados) {
				if (campoDto.getCampo().equalsIgnoreCase(campo)) {
					text.setText(campoDto.getValor());
				}
			}
			todosCamposConfiguracao.put(BUTTONS+"|"+campo, text.getText());
		}
	}
	
	/**
	 * Reads only the panel as built for the focused section; fields from other sections are kept
	 * from earlier calls.
	 */
	private void preecheMapCampos() {
		List<Component> components = Arrays.asList(panelCampos.getComponents());
		for (Component comp : components) {
			if (comp instanceof TTextField) {
				camposConfiguracao.put(comp.getName(), ((TTextField) comp).getText());
			}
		}
	}
	
	private void preencheCampos() {
		textCabecalho.setText(mensagemDTO.getCabecalho());
		textMensagem.setText(mensagemDTO.getMensagem());
		textRodape.setText(mensagemDTO.getRodape());
		// Appending " {{Link}}" is what gives the link field a placeholder of its own, even when
		// the link text itself has none.
		textLink.setText(mensagemDTO.getLink() + " {{Link}}");
	}
	
	private void exibePanelCampos(TTextField textField, String tipo) {
		panelCampos.setVisible(false);
		// Text with no "{{" gets a notice panel instead of input fields.
		adicionaCampos(textField.getText().contains("{{"), textField.getText(), tipo);
	}
	
	private void exibePanelCamposMensagem(JTextPane textArea) {
		panelCampos.setVisible(false);
		adicionaCampos(textArea.getText().contains("{{"), textArea.getText(), BODY);
	}
	
	private void adicionaCampos(boolean possuiCampos, String texto, String tipo) {
		// Clears the previous section's fields so the panel shows only the section now focused.
		panelCampos.removeAll();
		panelCampos.setBorder(new TitledBorder("Campos"));
		panelCampos.setVisible(true);
		if (possuiCampos) {
			adicionaCamposConfiguracao(texto, tipo);
		} else {
			panelCampos.setPreferredSize(new Dimension(250, 70));
			panelCampos.setLayout(new GridLayout(1,1));
			JTextArea avisoCampos = new JTextArea("Nenhum campo disponível para\nconfiguração.");
			avisoCampos.setEditable(false);
			panelCampos.add(avisoCampos);
		}
		
		panelEsquerda.add(panelCampos);
	}
	
	/**
	 * Each placeholder becomes one row: a label, a read-only field, and a "..." button that opens
	 * the entry popup. A Link placeholder instead gets a wider, editable field whose value is
	 * saved and converted when it loses focus.
	 */
	private void adicionaCamposConfiguracao(String texto, String tipo) {
		List<String> campos = getCampos(PATTERN.matcher(texto));
		
		panelCampos.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.VERTICAL;
		c.gridy = 0;
		int contator = 0;
		for (String campo : campos) {
			c.gridx = 0;
			c.gridy = contator;
			panelCampos.add(new JLabel("{{" + campo + "}}:"), c);
			
			c.gridx++;
			c.weightx = 0;
			
			boolean isLink = campo.equalsIgnoreCase("link");
			TTextField text = preencheCampos(tipo, campo, isLink);
			// Refers to the same map as camposConfiguracao, and the lambda below captures it.
			Map<String, String> camposConfiguracao2 = camposConfiguracao;
			panelCampos.add(text, c);
			
			c.insets.top = 0;
			c.gridx = 3;
			c.gridy = contator;
			c.weightx = 0;
			c.insets.left = 0;
			
			if (!isLink) {
				JButton buttonCampo = ComponenteFactory.novoJButton("...", this, MENSAGEM_SELECIONE_OS_CAMPOS);
				buttonCampo.setName("campo"+campo);
				montaListenerBotao(buttonCampo, text);
				buttonCampo.setPreferredSize(new Dimension(20, 20));
				// Only rows with a button add to the row counter, which later sets the panel
				// height.
				contator++;
				panelCampos.add(buttonCampo, c);
			} else {
				text.setEditable(true);
				text.setPreferredSize(new Dimension(193, 20));
				text.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						camposConfiguracao2.put(text.getName(), text.getText());
						converteParaDTO(camposConfiguracao2);
					}
				});
			}
			camposConfiguracao = camposConfiguracao2;
		}
		
		// Height is 20 pixels per counted row plus 30, e.g. three rows give 90; with no counted
		// rows the height is 50.
		int tamanho = contator == 0 ? 50 : 20 * contator + 30;
		panelCampos.setPreferredSize(new Dimension(250, tamanho));
		// Keeps the components so acaoOk can still read their text after a later rebuild has
		// removed them from the panel.
		if(panelCampos.getComponents() != null) listaTotalComponent.addAll(Arrays.asList(panelCampos.getComponents()));
	}
	
	/**
	 * The field's name, "SECTION|placeholder", is the key used in both maps and later split by the
	 * converters. It starts with the last matching stored value and is registered in
	 * camposConfiguracao right away.
	 */
	private TTextField preencheCampos(String tipo, String campo, boolean isLink) {
		TTextField text = new TTextField(3000);
		List<CampoDTO> camposConfigurados = getValorCampoConfigurado(tipo);
		text.setEditable(false);
		text.setPreferredSize(new Dimension(isLink ? 175 : 188, 20));
		text.setName(tipo+"|"+campo);
		for (CampoDTO campoDto : camposConfigurados) {
			if (campoDto.getCampo().equalsIgnoreCase(campo)) {
				text.setText(campoDto.getValor());
			}
		}
		camposConfiguracao.put(text.getName(), text.getText());
		return text;
	}
	
	/**
	 * A null template or an unknown section returns an empty list, so no stored value prefills the
	 * field.
	 */
	private List<CampoDTO> getValorCampoConfigurado(String tipo) {
		if(template == null) return Collections.emptyList();
		switch (tipo) {
		case HEADER: return template.getHeader().getCampos();
		case BODY: return template.getBody().getCampos();
		case FOOTER: return template.getFooter().getCampos();
		case BUTTONS: return template.getButtons().getCampos();
		default: return Collections.emptyList();
		}
	}
	
	/**
	 * Consumes the matcher and keeps duplicates in text order, e.g. "{{a}} {{a}}" gives [a, a];
	 * the map keys built from them later collapse the two into one entry.
	 */
	private List<String> getCampos(Matcher matcher) {
		List<String> campos = new ArrayList<String>();
		while (matcher.find()) {
			campos.add(matcher.group(1));
		}
		return campos;
	}
	
	private void montaListenerBotao(JButton button, TTextField text) {
		button.addActionListener(action -> {
			campoParaAdicionar = text;
			// The popup opens just below the button, in the button's parent's coordinates.
			menuCampos.show(button.getParent(), button.getX(), button.getY() + button.getHeight());
		});
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof JMenuItem) {
			try {
				// Clearing first makes the caret position 0, so the selection replaces the whole
				// value instead of adding to it.
				campoParaAdicionar.setText("");
				String texto = "[" + ((JMenuItem) e.getSource()).getText() + "]";
				campoParaAdicionar.getDocument().insertString(campoParaAdicionar.getCaretPosition(), texto, null);
				camposConfiguracao.put(campoParaAdicionar.getName(), campoParaAdicionar.getText());
				// Merges the current section's values into the full map and rewrites the template
				// right away, before OK is pressed.
				todosCamposConfiguracao.putAll(camposConfiguracao);
				converteParaDTO(todosCamposConfiguracao);
			} catch (Exception e2) {
				// Failures such as an invalid insert position are only printed, and the maps stay
				// as they were before the failed step.
				e2.printStackTrace();
			}
		}else {
			super.actionPerformed(e);	
		}
	}
	
	/**
	 * An empty map or any blank value shows the warning and returns false at the first one found.
	 */
	private boolean validaCampos(Map<String, String> campos) {
		if (campos.isEmpty()) {
			Funcoes.mensagem(this, "Finalize a configuração dos campos antes de contiuar.", JOptionPane.WARNING_MESSAGE);
			return false;
		} else {
			for (Map.Entry<String, String> campo : campos.entrySet()) {
				if (Funcoes.textoVazio(campo.getValue())) {
					Funcoes.mensagem(this, "Finalize a configuração dos campos antes de contiuar.", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean acaoOk() {
		Map<String, String> campos = todosCamposConfiguracao;
		for(Component comp : listaTotalComponent) {
			if(comp instanceof TTextField) {
				campos.put(comp.getName(), ((TTextField) comp).getText());
			}
		}
		
		boolean ok = validaCampos(campos);
		if (ok) {
			// The template is rewritten only when every value is filled; the result is returned to
			// the base dialog's OK handling.
			converteParaDTO(campos);
		} 
		return ok;
	}
	
	/**
	 * Each of the four sections is replaced as a whole, so stored values for placeholders missing
	 * from the map are dropped.
	 */
	private void converteParaDTO(Map<String, String> campos) {
		template = template == null ? new TemplateDTO() : template;
		template.setHeader(getConfiguracaoHeader(campos));
		template.setBody(getConfiguracaoBody(campos));
		template.setFooter(getConfiguracaoFooter(campos));
		template.setButtons(getConfiguracaoButtons(campos));
	}

	/**
	 * Keeps entries whose key prefix before "|" is HEADER in any case; "HEADER|nome"="[Cliente]"
	 * becomes campo "nome", valor "[Cliente]". The order follows HashMap iteration, not the order
	 * in the text.
	 */
	private HeaderDTO getConfiguracaoHeader(Map<String, String> campos) {
		HeaderDTO header = new HeaderDTO();
		List<CampoDTO> camposDTO = new ArrayList<>();
		if(campos != null) {
			for (Map.Entry<String, String> campo : campos.entrySet()) {
				String[] idCampo = campo.getKey().split("\\|"); 
				if(idCampo[0].equalsIgnoreCase(HEADER)) {
					CampoDTO campoDTO = new CampoDTO();
					campoDTO.setCampo(idCampo[1]);
					campoDTO.setValor(campo.getValue());
					camposDTO.add(campoDTO);
				}
			}
		}
		header.setCampos(camposDTO);
		return header;
	}
	
	/**
	 * Same conversion as the header, for keys prefixed BODY.
	 */
	private BodyDTO getConfiguracaoBody(Map<String, String> campos) {
		BodyDTO body = new BodyDTO();
		List<CampoDTO> camposDTO = new ArrayList<>();
		if(campos != null) {
			for (Map.Entry<String, String> campo : campos.entrySet()) {
				String[] idCampo = campo.getKey().split("\\|"); 
				if(idCampo[0].equalsIgnoreCase(BODY)) {
					CampoDTO campoDTO = new CampoDTO();
					campoDTO.setCampo(idCampo[1]);
					campoDTO.setValor(campo.getValue());
					camposDTO.add(campoDTO);
				}
			}
		}
		body.setCampos(camposDTO);
		return body;
	}
	
	/**
	 * Same conversion as the header, for keys prefixed FOOTER.
	 */
	private FooterDTO getConfiguracaoFooter(Map<String, String> campos) {
		FooterDTO footer = new FooterDTO();
		List<CampoDTO> camposDTO = new ArrayList<>();
		if(campos != null) {
			for (Map.Entry<String, String> campo : campos.entrySet()) {
				String[] idCampo = campo.getKey().split("\\|"); 
				if(idCampo[0].equalsIgnoreCase(FOOTER)) {
					CampoDTO campoDTO = new CampoDTO();
					campoDTO.setCampo(idCampo[1]);
					campoDTO.setValor(campo.getValue());
					camposDTO.add(campoDTO);
				}
			}
		}
		footer.setCampos(camposDTO);
		return footer;
	}
	
	/**
	 * Same conversion, for BUTTONS keys such as "BUTTONS|Link", which come from the link field and
	 * from any Link placeholder in the message.
	 */
	private ButtonsDTO getConfiguracaoButtons(Map<String, String> campos) {
		ButtonsDTO buttons = new ButtonsDTO();
		List<CampoDTO> camposDTO = new ArrayList<>();
		if(campos != null) {
			for (Map.Entry<String, String> campo : campos.entrySet()) {
				String[] idCampo = campo.getKey().split("\\|"); 
				if(idCampo[0].equalsIgnoreCase(BUTTONS)) {
					CampoDTO campoDTO = new CampoDTO();
					campoDTO.setCampo(idCampo[1]);
					campoDTO.setValor(campo.getValue());
					camposDTO.add(campoDTO);
				}
			}
		}
		buttons.setCampos(camposDTO);
		return buttons;
	}
}
