/*
 * Modal dialog that edits the settings of a hospital-system integration and moves them to and from
 * an XML string. A caller builds it, passes any saved XML to setXML, shows it, then reads ok()
 * and, if true, getXML(). setXML fills the fields through the same busca lookups that run when a
 * code field loses focus, so each code is checked against its service and described in the value
 * label beside it. F2 in a code field or its search button opens a pesquisa picker instead. Salvar
 * closes the dialog only when validaCampos passes, and Cancelar closes it with ok false.
 */
package evtevex.integracaohospitais.sistemas.ghosp;

import evtevex.comum.ConstantesGerais;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.DestinoService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

	/**
	 * Tela de configurações da integração com o G-Hosp.
	 */

	public class ConfiguradorIntegracaoGHosp extends JDialog implements ActionListener {

		/**
		 * Chaves do XML de configuração.
		 */
		public static final String		FILIAL_EVTEVEX			 = "filial";
		/**
		 * Each key is the element name that getXML writes and setXML reads back, so renaming one
		 * stops XML saved under the old name from loading into that field.
		 */
		public static final String		IP_WEBSERVICE		     = "IpBD";
		public static final String		PORTA_WEBSERVICE		 = "portaws";
		public static final String		USUARIO 		         = "usuario";
		public static final String		SENHA                    = "SenhaConexao";
		public static final String 		CRM_MEDICO 		         = "crmmed";
		public static final String 		CONSELHO_MEDICO		     = "consmed";
		public static final String		UF_MEDICO		         = "ufmed";
		public static final String		COLETA	                 = "coleta";	
		public static final String    DESTINO                  = "destino";
		public static final String    CONVENIO                 = "convenio";
		public static final String 		ENVIAR_RESULTADOS_PDF	   = "enviarresultadospdf";
		public static final String		USUARIO_EVTEVEX			 = "usuarioEvtevex";
		public static final String		ESTACAO					   = "estacao";
		public static final String		USUARIOS_MENSAGEM			 = "usuariosMensagem";
		public static final String		ENDERECO_API		       = "enderecoApi";

		/**
		 * Atributos.
		 */
		private JLabel 		labelFilial 				 = new JLabel("Filial:");
		private JLabel 		labelIpWs 				   = new JLabel("IP WS:");
		private JLabel		labelPortaWs 		     = new JLabel("Porta WS:");
		private JLabel 		labelUsuario		     = new JLabel("Usuário:");
		private JLabel 		labelSenha                 = new JLabel("Senha:");
		private JLabel      labelMedico		         = new JLabel("Médico:");
		private JLabel 		labelColeta 				   = new JLabel("Coleta:");
		private JLabel 		labelDestino		          = new JLabel("Destino:");
		private JLabel 		labelConvenio		        = new JLabel("Convênio:");
		private JLabel 		labelEstacao			     = new JLabel("Estação: ");
		private JLabel 		labelUsuarioEvtevex      = new JLabel("Usuário Evtevex: ");
		private JLabel		labelUsuarioMensagem   = new JLabel("Usuário(s) mensagem: ");
		private JLabel		labelEnderecoAPI       = new JLabel("Endereço API:");

		/**
		 * Each value label shows the description of the code in its field, an empty text when that
		 * field was cleared, or "Não cadastrado" after a lookup found nothing; validaCampos reads
		 * this text for the médico and the convênio.
		 */
		private JLabel      labelVlrFilial 		      = new JLabel();
		private JLabel      labelVlrEstacao		      = new JLabel();
		private JLabel      labelVlrMedico		      = new JLabel();
		private JLabel      labelVlrColeta			    = new JLabel();
		private JLabel 		labelVlrUsuarioEvtevex     = new JLabel();
		private JLabel 		labelVlrDestino          = new JLabel();
		private JLabel 		labelVlrConvenio         = new JLabel();

		/**
		 * textFilial feeds the filial argument of every focus-lost lookup, so the other codes can
		 * only resolve once it holds a value.
		 */
		private TTextField 	 textFilial               = new TTextField(2, TTextField.INTEIRO);
		private TTextField 	 textIpWs 			      = new TTextField(50, TTextField.TEXTO);
		private TTextField 	 textUsuario			    = new TTextField(30, TTextField.TEXTO);
		private TTextField   textUsuarioEvtevex      = new TTextField(30, TTextField.TEXTO);
		private TTextField   textSenha				    = new TTextField(12, TTextField.TEXTO);
		private TTextField   textMedico				    = new TTextField(10, TTextField.INTEIRO);
		private TTextField	 textColeta				      = new TTextField(5, TTextField.TEXTO);
		private TTextField	 textEstacao				    = new TTextField(30, TTextField.TEXTO);
		private TTextField 	 textDestino				    = new TTextField(5, TTextField.TEXTO);
		private TTextField 	 textConvenio				  = new TTextField(5, TTextField.TEXTO);
		private TTextField   textEnderecoAPI   = new TTextField(0, TTextField.TEXTO);
		
		/**
		 * Index 0 is what every clear path resets these to; their selected items are part of the
		 * médico lookup key and are written as text by getXML.
		 */
		private JComboBox 	comboUF 								 = new JComboBox(ConstantesGerais.ESTADOS);
		private JComboBox 	comboConselho				   = new JComboBox(ConstantesGerais.CONSELHOS);


		private JButton 	buttonFilial                        = new JButton();
		private JButton 	buttonEstacao                       = new JButton();
		private JButton 	buttonMedico		                    = new JButton();
		private JButton 	buttonUsuarioEvtevex 			          = new JButton();
		private JButton 	buttonColeta  	      	             = new JButton();
		private JButton 	buttonDestino  			                = new JButton();
		private JButton 	buttonConvenio  			              = new JButton();

		/**
		 * These three are created with this dialog handed to the factory; actionPerformed tells
		 * them apart from the search buttons by reference.
		 */
		private JButton		buttonSalvar		                      = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
		private JButton		buttonCancelar			                  = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
		private JButton		buttonUsuarioMensagem                      = ComponenteFactory.novoJButton("Usuários", 'U', this, null, null);

		/**
		 * panelMedico is placed inside panelCentral on the médico row and filled later by
		 * montaPainelMedico.
		 */
		JPanel		panelCentral 			= new JPanel(new GridBagLayout());
		JPanel		panelMedico			  = new JPanel(new GridBagLayout());
		JPanel 		panelBotoes 			= new JPanel(new FlowLayout(FlowLayout.RIGHT));

		/**
		 * Comma-separated user codes, e.g. "3,7"; no field shows them, they are set by
		 * pesquisaUsuariosMensagem or setXML and written by getXML.
		 */
		private StringBuilder usuariosMensagem = new StringBuilder();
		
		/**
		 * Set by salvar to the validation result and cleared by cancelar; closing the window any
		 * other way leaves it unchanged, false on a new dialog.
		 */
		private boolean 	ok 						= false;

		/**
		 * Construtor.
		 */
		public ConfiguradorIntegracaoGHosp(Window owner) {
			// The whole form is built here, so every field exists before a caller runs setXML.
			super(owner, "Configurando G-Hosp");
			this.montaTela(owner);
		}

		/**
		 * Monta a Tela.
		 */
		private void montaTela(Window owner) {
			// The local is named like the class; new Dimension(...) still resolves to the type
			// because Java looks up type names apart from variables. Each value assigned inside a
			// setMinimumSize call is passed again to setPreferredSize so both sizes match.
			Dimension Dimension;
			this.setSize(new Dimension(500, 290));
			this.setResizable(false);
			this.setLocationRelativeTo(owner);
			// Being modal, the caller's setVisible(true) blocks until salvar or cancelar hides the
			// dialog, so the caller can read ok() right after it returns.
			this.setModal(true);


			this.setLayout(new BorderLayout());
			this.add(panelCentral, BorderLayout.CENTER);
			this.add(panelBotoes, BorderLayout.SOUTH);

			// Gives the value labels a border so their text reads as a display box beside each
			// code field.
			ScreenUtil.setBorda(new Component[]{labelVlrMedico,labelVlrFilial,labelVlrColeta,labelVlrDestino, labelVlrEstacao, labelVlrUsuarioEvtevex, labelVlrConvenio},	new TitledBorder(""));

			// insetsEspaco leaves a 55-pixel gap to the left of the Senha label;
			// insetsNormalDireita adds a 1-pixel right margin for cells that end at the right
			// edge.
			Insets insetsNormal  = new Insets(1, 1, 0, 0);
			Insets insetsEspaco  = new Insets(1, 55, 0, 0);
			Insets insetsNormalDireita = new Insets(1, 1, 0, 1);

			// One constraints object is reused for every cell, so each row resets gridx,
			// gridwidth, weightx, fill and insets before adding; a row that skips a reset inherits
			// the previous row's values.
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 1;

			// setLabelFor lets the label's mnemonic move focus to textFilial.
			labelFilial.setDisplayedMnemonic('F');
			labelFilial.setLabelFor(textFilial);
			panelCentral.add(labelFilial, c);
			c.gridx++;

			textFilial.setMinimumSize(Dimension = new Dimension(108, 20));
			textFilial.setPreferredSize(Dimension);
			panelCentral.add(textFilial, c);
			c.gridx++;

			// Search buttons are not focusable, so clicking one does not pull focus out of the
			// field being edited and does not fire that field's focus-lost lookup.
			buttonFilial.setFocusable(false);
			buttonFilial.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonFilial.setPreferredSize(Dimension);
			Funcoes.imagemPesquisa(buttonFilial);
			buttonFilial.addActionListener(this);
			panelCentral.add(buttonFilial, c);
			c.gridx++;

			// The value label spans columns 3 and 4 and takes all spare width through weightx 1,
			// so it stretches while the label, field and button keep fixed sizes.
			c.gridwidth = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrFilial.setPreferredSize(Dimension = new Dimension(20, 20));
			labelVlrFilial.setMinimumSize(Dimension);
			c.insets = insetsNormalDireita;
			panelCentral.add(labelVlrFilial, c);
			// Advancing gridy and returning gridx to 0 starts the next row; the lines after it
			// restore the defaults changed for the value label.
			c.gridy++;
			c.gridx = 0;

			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 1;

			// Same four-cell pattern as the filial row: label, code field, search button, value
			// label.
			labelEstacao.setDisplayedMnemonic('E');
			labelEstacao.setLabelFor(textEstacao);
			panelCentral.add(labelEstacao, c);
			c.gridx++;

			textEstacao.setMinimumSize(Dimension = new Dimension(108, 20));
			textEstacao.setPreferredSize(Dimension);
			panelCentral.add(textEstacao, c);
			c.gridx++;

			buttonEstacao.setFocusable(false);
			buttonEstacao.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonEstacao.setPreferredSize(Dimension);
			Funcoes.imagemPesquisa(buttonEstacao);
			buttonEstacao.addActionListener(this);
			panelCentral.add(buttonEstacao, c);
			c.gridx++;

			c.gridwidth = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrEstacao.setPreferredSize(Dimension = new Dimension(20, 20));
			labelVlrEstacao.setMinimumSize(Dimension);
			c.insets = insetsNormalDireita;
			panelCentral.add(labelVlrEstacao, c);
			c.gridy++;
			c.gridx = 0;

			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 1;

			labelUsuarioEvtevex.setDisplayedMnemonic('U');
			labelUsuarioEvtevex.setLabelFor(textUsuarioEvtevex);
			panelCentral.add(labelUsuarioEvtevex, c);
			c.gridx++;

			textUsuarioEvtevex.setMinimumSize(Dimension = new Dimension(108, 20));
			textUsuarioEvtevex.setPreferredSize(Dimension);
			panelCentral.add(textUsuarioEvtevex, c);
			c.gridx++;

			buttonUsuarioEvtevex.setFocusable(false);
			buttonUsuarioEvtevex.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonUsuarioEvtevex.setPreferredSize(Dimension);
			Funcoes.imagemPesquisa(buttonUsuarioEvtevex);
			buttonUsuarioEvtevex.addActionListener(this);
			panelCentral.add(buttonUsuarioEvtevex, c);
			c.gridx++;

			c.gridwidth = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrUsuarioEvtevex.setPreferredSize(Dimension = new Dimension(20, 20));
			labelVlrUsuarioEvtevex.setMinimumSize(Dimension);
			c.insets = insetsNormalDireita;
			panelCentral.add(labelVlrUsuarioEvtevex, c);
			c.gridy++;
			c.gridx = 0;

			c.weightx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.insets = insetsNormal;
			// Lowercase 'o' is the mnemonic for the coleta row.
			labelColeta.setDisplayedMnemonic('o');
			labelColeta.setLabelFor(textColeta);
			panelCentral.add(labelColeta, c);
			c.gridx++;

			textColeta.setMinimumSize(Dimension = new Dimension(108, 20));
			textColeta.setPreferredSize(Dimension);
			panelCentral.add(textColeta, c);
			c.gridx++;

			buttonColeta.setFocusable(false);
			buttonColeta.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonColeta.setPreferredSize(Dimension);
			Funcoes.imagemPesquisa(buttonColeta);
			buttonColeta.addActionListener(this);
			panelCentral.add(buttonColeta, c);
			c.gridx++;

			c.gridwidth = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrColeta.setPreferredSize(Dimension = new Dimension(20, 20));
			labelVlrColeta.setMinimumSize(Dimension);
			c.insets = insetsNormalDireita;
			panelCentral.add(labelVlrColeta, c);
			c.gridy++;
			c.gridx = 0;

			c.weightx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.insets = insetsNormal;
			labelDestino.setDisplayedMnemonic('D');
			labelDestino.setLabelFor(textDestino);
			panelCentral.add(labelDestino, c);
			c.gridx++;

			textDestino.setMinimumSize(Dimension = new Dimension(108, 20));
			textDestino.setPreferredSize(Dimension);
			panelCentral.add(textDestino, c);
			c.gridx++;

			buttonDestino.setFocusable(false);
			buttonDestino.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonDestino.setPreferredSize(Dimension);
			Funcoes.imagemPesquisa(buttonDestino);
			buttonDestino.addActionListener(this);
			panelCentral.add(buttonDestino, c);
			c.gridx++;

			c.gridwidth = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrDestino.setPreferredSize(Dimension = new Dimension(20, 20));
			labelVlrDestino.setMinimumSize(Dimension);
			c.insets = insetsNormalDireita;
			panelCentral.add(labelVlrDestino, c);
			c.gridy++;
			c.gridx = 0;

			c.weightx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.insets = insetsNormal;
			labelConvenio.setDisplayedMnemonic('C');
			labelConvenio.setLabelFor(textConvenio);
			panelCentral.add(labelConvenio, c);
			c.gridx++;

			textConvenio.setMinimumSize(Dimension = new Dimension(108, 20));
			textConvenio.setPreferredSize(Dimension);
			panelCentral.add(textConvenio, c);
			c.gridx++;

			buttonConvenio.setFocusable(false);
			buttonConvenio.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonConvenio.setPreferredSize(Dimension);
			Funcoes.imagemPesquisa(buttonConvenio);
			buttonConvenio.addActionListener(this);
			panelCentral.add(buttonConvenio, c);
			c.gridx++;

			c.gridwidth = 2;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrConvenio.setPreferredSize(Dimension = new Dimension(20, 20));
			labelVlrConvenio.setMinimumSize(Dimension);
			c.insets = insetsNormalDireita;
			panelCentral.add(labelVlrConvenio, c);
			c.gridy++;
			c.gridx = 0;

			c.weightx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.insets = insetsNormal;
			labelMedico.setDisplayedMnemonic('M');
			// The médico label points at comboConselho, the first control inside panelMedico.
			labelMedico.setLabelFor(comboConselho);
			panelCentral.add(labelMedico, c);
			c.gridx++;

			// panelMedico spans five columns from column 1, so its own grid of conselho, UF, CRM,
			// button and name sits under the code fields and value labels above.
			c.gridwidth = 5;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelCentral.add(panelMedico, c);
			c.gridy++;
			c.gridx = 0;

			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelIpWs.setDisplayedMnemonic('I');
			labelIpWs.setLabelFor(textIpWs);
			panelCentral.add(labelIpWs, c);
			c.gridx++;

			c.gridwidth = 5;
			c.fill = GridBagConstraints.HORIZONTAL;
			textIpWs.setMinimumSize(Dimension = new Dimension(130, 20));
			textIpWs.setPreferredSize(Dimension);
			panelCentral.add(textIpWs, c);
			c.gridy++;
			c.gridx = 0;

			c.fill = GridBagConstraints.NONE;
			labelUsuario.setDisplayedMnemonic('T');
			labelUsuario.setLabelFor(textUsuario);
			panelCentral.add(labelUsuario, c);
			c.gridx++;

			textUsuario.setMinimumSize(Dimension = new Dimension(150, 20));
			textUsuario.setPreferredSize(Dimension);
			panelCentral.add(textUsuario, c);
			c.gridx+=2;

			c.gridwidth = 1;
			// The Senha label shares a row with the user field and uses insetsEspaco to keep a gap
			// between them.
			c.insets = insetsEspaco;
			labelSenha.setDisplayedMnemonic('e');
			labelSenha.setLabelFor(textSenha);
			panelCentral.add(labelSenha,c);
			c.gridx++;

			c.insets = insetsNormal;
			textSenha.setMinimumSize(Dimension = new Dimension(130, 20));
			textSenha.setPreferredSize(Dimension);
			panelCentral.add(textSenha,c);
			c.gridx = 0;
			c.gridy++;

			panelCentral.add(labelEnderecoAPI, c);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx++;
			// Horizontal fill with gridwidth 4 lets the API address field stretch across the grid
			// instead of keeping its own size.
			c.gridwidth = 4;
			panelCentral.add(textEnderecoAPI, c);

			panelBotoes.add(buttonSalvar);
			panelBotoes.add(buttonCancelar);
			panelBotoes.add(buttonUsuarioMensagem);


			// Listeners go only on the code fields; montaPainelMedico then fills panelMedico,
			// which already sits in panelCentral.
			this.montaAcoesCamposTexto();
			this.montaPainelMedico();

			Funcoes.montaEnter(panelCentral);
			Funcoes.montaEnter(panelBotoes);
			Funcoes.montaEnter(panelMedico);


		}

		/**
		 * Monta o painel de conselho, UF e CRM do médico.
		 */
		private void montaPainelMedico() {

			Dimension Dimension;

			// The médico panel has its own constraints object, starting from the same defaults as
			// the central grid.
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(1, 1, 0, 0);
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 1;

			comboConselho.setMinimumSize(Dimension = new Dimension(77, 20));
			comboConselho.setPreferredSize(Dimension);
			panelMedico.add(comboConselho, c);
			c.gridx++;

			// UF is narrower than the conselho combo.
			comboUF.setMinimumSize(Dimension = new Dimension(50, 20));
			comboUF.setPreferredSize(Dimension);
			panelMedico.add(comboUF, c);
			c.gridx++;

			c.fill = GridBagConstraints.HORIZONTAL;
			textMedico.setMinimumSize(Dimension = new Dimension(72, 20));
			textMedico.setPreferredSize(Dimension);
			panelMedico.add(textMedico, c);
			c.gridx++;

			c.fill = GridBagConstraints.NONE;
			buttonMedico.setMinimumSize(Dimension = new Dimension(20, 20));
			buttonMedico.setPreferredSize(Dimension);
			buttonMedico.setFocusable(false);
			Funcoes.imagemPesquisa(buttonMedico);
			buttonMedico.addActionListener(this);
			panelMedico.add(buttonMedico, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Dimension still holds the button's 20x20 size here, since nothing new was assigned;
			// the label grows past it through weightx 1 and horizontal fill.
			labelVlrMedico.setMinimumSize(Dimension);
			labelVlrMedico.setPreferredSize(Dimension);
			c.insets = new Insets(1, 1, 0, 1);
			panelMedico.add(labelVlrMedico, c);


		}

		/**
		 * Monta as ações dos campos de texto.
		 */
		private void montaAcoesCamposTexto() {
			// Actions.
			KeyAdapter keyAdapter = new KeyAdapter() {
				// One listener is shared by all seven code fields and dispatches on the event
				// source; keys other than F2 return at once and type normally.
				@Override
				public void keyPressed(KeyEvent e) {
					// F2 abre a pesquisa do campo
					if (e.getKeyCode() != KeyEvent.VK_F2) return;

					// F2 opens the matching picker, which writes both code and description itself,
					// so no busca runs after it.
					if (e.getSource() == textMedico) pesquisaMedico();
					else if (e.getSource() == textFilial) pesquisaFilial();
					else if (e.getSource() == textColeta) pesquisaColeta();
					else if (e.getSource() == textDestino) pesquisaDestino();
					else if (e.getSource() == textConvenio) pesquisaConvenio();
					else if (e.getSource() == textEstacao) pesquisaEstacao();
					else if (e.getSource() == textUsuarioEvtevex) pesquisaUsuarioEvtevex();
				}
			};

			// Leaving a code field runs its lookup with the current filial; the same instance
			// serves all seven fields.
			FocusAdapter focusAdapter = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// The médico lookup reads the combos' selected items, but the combos have no
					// listeners, so changing conselho or UF alone does not re-run it until
					// textMedico or textFilial loses focus.
					if (e.getSource() == textMedico) buscaMedico(textFilial.getText(), textMedico.getText(), comboConselho.getSelectedItem().toString(),comboUF.getSelectedItem().toString());
					else if (e.getSource() == textFilial) buscaFilial(textFilial.getText());
					else if (e.getSource() == textColeta) buscaColeta(textFilial.getText(), textColeta.getText());
					else if (e.getSource() == textDestino) buscaDestino(textFilial.getText(),textDestino.getText());
					else if (e.getSource() == textConvenio) buscaConvenio(textFilial.getText(),textConvenio.getText());
					else if (e.getSource() == textEstacao) buscaEstacao(textFilial.getText(),textEstacao.getText());
					else if (e.getSource() == textUsuarioEvtevex) buscaUsuarioEvtevex(textFilial.getText(),textUsuarioEvtevex.getText());
				}
			};

			// The IP, user, password and API fields get no listeners; they are free text with no
			// lookup.
			textMedico.addKeyListener(keyAdapter);
			textMedico.addFocusListener(focusAdapter);
			textFilial.addKeyListener(keyAdapter);
			textFilial.addFocusListener(focusAdapter);
			textColeta.addKeyListener(keyAdapter);
			textColeta.addFocusListener(focusAdapter);
			textDestino.addKeyListener(keyAdapter);
			textDestino.addFocusListener(focusAdapter);
			textConvenio.addFocusListener(focusAdapter);
			textConvenio.addKeyListener(keyAdapter);
			textEstacao.addKeyListener(keyAdapter);
			textEstacao.addFocusListener(focusAdapter);
			textUsuarioEvtevex.addKeyListener(keyAdapter);
			textUsuarioEvtevex.addFocusListener(focusAdapter);
		}

		/**
		 *  Pesquisa destino.
		 */
		private void pesquisaDestino() {
			// pesquisaVO opens a picker owned by this dialog; a null result clears both the code
			// field and its label.
			DestinoService destinoService = new DestinoService();
			DestinoVO destinoVO = (DestinoVO) destinoService.pesquisaVO(this, new DestinoVO(), "Pesquisando destinos", true);
			if (destinoVO != null) {
				this.textDestino.setText(destinoVO.getCodigo());
				this.labelVlrDestino.setText(destinoVO.getDescricao());
			} else {
				this.textDestino.clear();
				this.labelVlrDestino.setText("");
			}
		}

		/**
		 *  Pesquisa o convenio.
		 */
		private void pesquisaConvenio() {
			ConvenioService service = new ConvenioService();
			ConvenioVO vo = (ConvenioVO) service.pesquisaVO(this, new ConvenioVO(), "Pesquisando convênios", true);
			if (vo != null) {
				// String.valueOf turns the convênio code into text, and the label shows the razão
				// social rather than a description.
				this.textConvenio.setText(String.valueOf(vo.getCodigo()));
				this.labelVlrConvenio.setText(vo.getRazaoSocial());
			} else {
				this.textConvenio.clear();
				this.labelVlrConvenio.setText("");
			}
		}

		/**
		 * Pesquisa a coleta.
		 */
		private void pesquisaColeta() {

			ColetaService coletaService = new ColetaService();
			ColetaVO coletaVO = (ColetaVO) coletaService.pesquisaVO(this, new ColetaVO(), "Pesquisando coletas", true);
			if (coletaVO != null) {
				this.textColeta.setText(coletaVO.getCodigo());
				this.labelVlrColeta.setText(coletaVO.getDescricao());
			} else {
				this.textColeta.clear();
				this.labelVlrColeta.setText("");
			}

		}

		/**
		 * Pesquisa o médico.
		 */
		private void pesquisaMedico() {
			MedicoService medicoService = new MedicoService();
			// A chosen médico also sets conselho and UF, because the three together form the key
			// buscaMedico uses; on a non-editable JComboBox, setSelectedItem with a value not in
			// the list leaves the selection unchanged.
			MedicoVO medicoVO = (MedicoVO) medicoService.pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", true);
			if (medicoVO != null) {
				this.textMedico.setText(medicoVO.getCrm());
				this.comboConselho.setSelectedItem(medicoVO.getConselho());
				this.comboUF.setSelectedItem(medicoVO.getUf());
				this.labelVlrMedico.setText(medicoVO.getNome());
			} else {
				this.textMedico.clear();
				// Index 0 resets conselho and UF to the first entries of
				// ConstantesGerais.CONSELHOS and ESTADOS.
				this.comboConselho.setSelectedIndex(0);
				this.comboUF.setSelectedIndex(0);
				this.labelVlrMedico.setText("");
			}
		}

		/**
		 * Pesquisa filial.
		 */
		private void pesquisaFilial() {
			FilialService filialService = new FilialService();
			FilialVO filialVO = (FilialVO) filialService.pesquisaVO(this, new FilialVO(), "Pesquisando filiais", true);
			if (filialVO != null) {
				// Picking a filial runs no busca, so coleta, destino, convênio and médico are
				// re-checked by buscaFilial only when textFilial later loses focus.
				this.textFilial.setText(filialVO.getCodigo().toString());
				this.labelVlrFilial.setText(filialVO.getDescricao());
			} else {
				this.textFilial.clear();
				this.labelVlrFilial.setText("");
			}

		}

		/**
		 * Pesquisa estação.
		 */
		private void pesquisaEstacao() {
			EstacaoService estacaoService = new EstacaoService();
			EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações",true);
			if (estacaoVO != null) {
				this.textEstacao.setText(estacaoVO.getCodigo().toString());
				this.labelVlrEstacao.setText(estacaoVO.getDescricao());
			} else {
				this.textEstacao.clear();
				this.labelVlrEstacao.setText("");
			}

		}

		/**
		 * Pesquisa usuário.
		 */
		private void  pesquisaUsuarioEvtevex() {
			UsuarioService usuarioService = new UsuarioService();
			UsuarioVO  usuarioVO = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários",true);
			if (usuarioVO != null){
				this.textUsuarioEvtevex.setText(usuarioVO.getCodigo());
				this.labelVlrUsuarioEvtevex.setText(usuarioVO.getDescricao());
			} else {
				this.textUsuarioEvtevex.clear();
				this.labelVlrUsuarioEvtevex.setText("");
			}

		}

		/**
		 * Busca médico (pelo código).
		 */
		private void buscaMedico(String filial,String codigo, String conselho, String uf) {

			// All four parts are required: if any is blank, e.g. textMedico left empty, the CRM is
			// cleared, both combos go back to index 0 and the name label is blanked without a
			// service call.
			if (Funcoes.textoVazio(codigo) || Funcoes.textoVazio(filial) || Funcoes.textoVazio(conselho) || Funcoes.textoVazio(uf)) {
				this.textMedico.clear();
				this.comboConselho.setSelectedIndex(0);
				this.comboUF.setSelectedIndex(0);
				this.labelVlrMedico.setText("");
				return;
			}
			MedicoService medico = new MedicoService();

			// The key holds the filial, CRM, conselho and UF under the column names the médico
			// service expects.
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo",filial);
			chaves.put("med_crm", codigo);
			chaves.put("med_conselho", conselho);
			chaves.put("med_uf", uf);

			try {
				MedicoVO medicoVO = (MedicoVO ) medico.getVO(chaves);
				if (medicoVO != null){
					// On a hit the fields are rewritten from the record, so getXML later saves the
					// stored form of CRM, conselho and UF.
					this.textMedico.setText(medicoVO.getCrm());
					this.comboConselho.setSelectedItem(medicoVO.getConselho());
					this.comboUF.setSelectedItem(medicoVO.getUf());
					this.labelVlrMedico.setText(medicoVO.getNome());
				} else {
					// On a miss the typed CRM stays in the field and the label reads "Não
					// cadastrado", which validaCampos rejects for the médico.
					this.labelVlrMedico.setText("Não cadastrado");
				}

			} catch (ThreadDaoException e) {
				// Only ThreadDaoException is caught here, while the other busca methods catch any
				// Exception; after the message everything is reset and focus goes to the conselho
				// combo.
				ErrorLogger.mostraMensagem(this,"Médico não reconhecido",e.getStackTrace());
				this.textMedico.clear();
				this.comboConselho.setSelectedIndex(0);
				this.comboUF.setSelectedIndex(0);
				this.labelVlrMedico.setText("");
				ScreenUtil.requisitarFoco(comboConselho);
			}

		}

		/**
		 * Busca Filial (pelo código).
		 */
		private void buscaFilial(String codigo) {
			// Coleta, destino, convênio and médico are looked up by branch, so changing the filial
			// re-checks each of them under the new code. These calls run before the empty check
			// below, so blanking the filial also clears all four dependent fields. Estação and the
			// Evtevex user are not re-checked here.
			buscaMedico(codigo,textMedico.getText(), comboConselho.getSelectedItem().toString(), comboUF.getSelectedItem().toString());
			buscaColeta(codigo,textColeta.getText());
			buscaDestino(codigo,textDestino.getText());
			buscaConvenio(codigo, textConvenio.getText());

			if (Funcoes.textoVazio(codigo)) {
				this.textFilial.clear();
				this.labelVlrFilial.setText("");
				return;
			}
			try {
				// The filial service is looked up by the code alone, with no key map.
				FilialVO filialVO = (FilialVO) new FilialService().getVO(codigo);
				if (filialVO != null){
					this.textFilial.setText(filialVO.getCodigo().toString());
					this.labelVlrFilial.setText(filialVO.getDescricao());
				}else {
					// validaCampos checks textFilial only for emptiness, so an unknown filial
					// shown with this label still passes validation.
					this.labelVlrFilial.setText("Não cadastrado");
				}

			} catch (Exception e) {
				// Any failure clears the filial and puts focus back on its field so it can be
				// retyped.
				ErrorLogger.mostraMensagem(this,"Filial não reconhecido",e.getStackTrace());
				this.textFilial.clear();
				this.labelVlrFilial.setText("");
				ScreenUtil.requisitarFoco(textFilial);
			}

		}

		/**
		 * Busca Coleta (pela filial).
		 */
		private void buscaColeta(String filial, String coleta) {

			// Example: with filial "1" and an empty coleta, the field and label are cleared
			// without a service call; the same happens with a coleta but an empty filial.
			if (Funcoes.textoVazio(coleta) || Funcoes.textoVazio(filial)) {
				this.textColeta.clear();
				this.labelVlrColeta.setText("");
				return;
			}

			try {
				HashMap <String, Object > chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo",filial);
				chaves.put("col_codigo",coleta);
				// The coleta is looked up under the filial and coleta codes together.
				final ColetaVO coletaVO = (ColetaVO) new ColetaService().getVO(chaves);
				if (coletaVO != null){
					// Rewriting the field from the record replaces the typed code with the stored
					// one.
					this.textColeta.setText(coletaVO.getCodigo());
					this.labelVlrColeta.setText(coletaVO.getDescricao());
				} else {
					this.labelVlrColeta.setText("Não cadastrado");
				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this,"Coleta não reconhecida",e.getStackTrace());
				this.textColeta.clear();
				this.labelVlrColeta.setText("");
				ScreenUtil.requisitarFoco(textColeta);
			}


		}

		/**
		 * Busca Destino (pela filial).
		 */
		private void buscaDestino(String filial, String destino) {

			// A destino needs both codes; with either blank it is cleared and no lookup runs.
			if (Funcoes.textoVazio(destino) || Funcoes.textoVazio(filial)) {
				this.textDestino.clear();
				this.labelVlrDestino.setText("");
				return;
			}

			try {
				HashMap <String, Object > chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo",filial);
				chaves.put("des_codigo",destino);
				// The destino is looked up under the filial and destino codes together.
				final DestinoVO destinoVO = (DestinoVO) new DestinoService().getVO(chaves);
				if (destinoVO != null){
					this.textDestino.setText(destinoVO.getCodigo());
					this.labelVlrDestino.setText(destinoVO.getDescricao());
				} else {
					this.labelVlrDestino.setText("Não cadastrado");
				}

			} catch (Exception e) {
				// Any failure clears the destino and sends focus back to its field.
				ErrorLogger.mostraMensagem(this,"Destino não reconhecido",e.getStackTrace());
				this.textDestino.clear();
				this.labelVlrDestino.setText("");
				ScreenUtil.requisitarFoco(textDestino);
			}


		}

		/**
		 *  Busca o convenio.
		 */
		private void buscaConvenio(String filial, String convenio) {

			// A convênio needs both codes; with either blank it is cleared and no lookup runs.
			if (Funcoes.textoVazio(convenio) || Funcoes.textoVazio(filial)) {
				this.textConvenio.clear();
				this.labelVlrConvenio.setText("");
				return;
			}

			try {
				HashMap <String, Object > chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo",filial);
				chaves.put("con_codigo",convenio);
				final ConvenioVO vo = (ConvenioVO) new ConvenioService().getVO(chaves);
				if (vo != null){
					// On a hit the code is rewritten from the record and the label shows the razão
					// social, matching pesquisaConvenio.
					this.textConvenio.setText(String.valueOf(vo.getCodigo()));
					this.labelVlrConvenio.setText(vo.getRazaoSocial());
				} else {
					this.labelVlrConvenio.setText("Não cadastrado");
				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this,"Convênio não reconhecido",e.getStackTrace());
				this.textConvenio.clear();
				this.labelVlrConvenio.setText("");
				ScreenUtil.requisitarFoco(textConvenio);
			}


		}

		/**
		 * Busca Estação (pela filial).
		 */
		private void buscaEstacao(String filial, String codEstacao) {

			// An estação needs both codes; with either blank it is cleared and no lookup runs.
			if (Funcoes.textoVazio(codEstacao) || Funcoes.textoVazio(filial)) {
				this.textEstacao.clear();
				this.labelVlrEstacao.setText("");
				return;
			}

			try {
				// The estação service takes the filial and code as two arguments instead of a key
				// map.
				final EstacaoVO vo = (EstacaoVO) new EstacaoService().getVO(filial, codEstacao);
				if (vo != null){
					this.textEstacao.setText(String.valueOf(vo.getCodigo()));
					this.labelVlrEstacao.setText(vo.getDescricao());
				} else {
					this.labelVlrEstacao.setText("Não cadastrado");
				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this,"Estação não reconhecida",e.getStackTrace());
				this.textEstacao.clear();
				this.labelVlrEstacao.setText("");
				ScreenUtil.requisitarFoco(textEstacao);
			}


		}

		/**
		 * Busca Usuário (pela filial).
		 */
		private void buscaUsuarioEvtevex(String filial, String codUsuario) {

			// A user needs both the filial and the user code; with either blank it is cleared and
			// no lookup runs.
			if (Funcoes.textoVazio(codUsuario) || Funcoes.textoVazio(filial)) {
				this.textUsuarioEvtevex.clear();
				this.labelVlrUsuarioEvtevex.setText("");
				return;
			}

			try {
				// The value label shows the user's name here, while pesquisaUsuarioEvtevex shows the
				// description.
				final UsuarioVO vo = (UsuarioVO) new UsuarioService().getVO(filial,codUsuario);
				if (vo != null){
					this.textUsuarioEvtevex.setText(String.valueOf(vo.getCodigo()));
					this.labelVlrUsuarioEvtevex.setText(vo.getNome());
				} else {
					this.labelVlrUsuarioEvtevex.setText("Não cadastrado");
				}

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this,"Usuário não reconhecido",e.getStackTrace());
				this.textUsuarioEvtevex.clear();
				this.labelVlrUsuarioEvtevex.setText("");
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
			}

		}

		/**
		 * Dispatches on the source button: search buttons open pickers and the three bottom
		 * buttons save, cancel or pick message users; a button-driven pick runs no busca
		 * afterwards.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == this.buttonFilial) {
				this.pesquisaFilial();
			} else if (e.getSource() == this.buttonMedico) {
				this.pesquisaMedico();
			} else if (e.getSource() == this.buttonColeta) {
				this.pesquisaColeta();
			} else if (e.getSource() == this.buttonDestino) {
				this.pesquisaDestino();
			} else if (e.getSource() == this.buttonConvenio) {
				this.pesquisaConvenio();
			} else if (e.getSource() == this.buttonSalvar) {
				this.salvar();
			} else if (e.getSource() == this.buttonCancelar) {
				this.cancelar();
			} else if (e.getSource() == this.buttonEstacao) {
				this.pesquisaEstacao();
			} else if (e.getSource() == this.buttonUsuarioEvtevex) {
				this.pesquisaUsuarioEvtevex();
			}else if (e.getSource() == this.buttonUsuarioMensagem) {
				this.pesquisaUsuariosMensagem();
			}

		}

		/**
		 * Seleciona os usuários que recebem mensagem, guardados separados por vírgula.
		 */
		private void pesquisaUsuariosMensagem() {
			// The filter dialog is modal, so setVisible(true) below returns only once the user
			// closes it.
			DialogoFiltro fil = new DialogoFiltro(this, "Selecionar usuário", true);
			String sql = "select a.usr_codigo, a.usr_nome  from usuario where (a.usr_inativo = false or a.usr_inativo is null) ";
			// The filter is first set with no preselection and set again below with the saved
			// codes when any exist.
			fil.setDados(null, "usuario", new String[]{"usr_codigo", "usr_nome"}, new String[]{"Usuário", "Nome"}, new int[]{90, 0}, "");

			if (!Funcoes.textoVazio(usuariosMensagem.toString())){
				Map<Integer, String[]> selecionados = new HashMap<Integer, String[]>();
				// Example: "3,7" splits into {"3","7"}, which are placed as the preselection under
				// index 0.
				String[] sel = usuariosMensagem.toString().split(",");
				selecionados.put(0, sel);
				fil.setDados(selecionados, "usuario", new String[]{"usr_codigo", "usr_nome"}, new String[]{"Usuário", "Nome"}, new int[]{90, 0}, "");
			}

			fil.setVisible(true);
			// The selection is read before ok() is checked, but it is used only when the dialog
			// was confirmed.
			String[] selecao = fil.getSelecionados(0);

			// Only a confirmed dialog rebuilds the list; otherwise the previous codes stay as they
			// were.
			if (fil.ok()){
				usuariosMensagem.setLength(0);
				for (String s : selecao) {
					// Duplicates are dropped while rebuilding: for the selection {3,7,3} the
					// builder goes "" to "3" to "3,7", and the second 3 is skipped because the
					// split list already contains it.
					if (!Arrays.asList(usuariosMensagem.toString().split(",")).contains(s)){
						if (usuariosMensagem.length() > 0) usuariosMensagem.append(",");
						usuariosMensagem.append(s);
					}
				}

			}

		}

		/**
		 * Hiding the dialog returns control to the caller's setVisible call, which then sees ok()
		 * as false.
		 */
		private void cancelar() {
			this.ok = false;
			this.setVisible(false);
		}

		/**
		 * When validation fails the dialog stays open with ok false and focus on the first field
		 * that failed.
		 */
		private void salvar() {
			this.ok = validaCampos();
			if (this.ok) this.setVisible(false);
		}

		/**
		 * Checks run top to bottom and stop at the first failure, so each attempt shows one
		 * message; médico and convênio also fail on a "Não cadastrado" label, while the other
		 * fields are checked only for emptiness.
		 */
		private boolean validaCampos() {

			if (Funcoes.textoVazio(textFilial)) {
				Funcoes.mensagem(this, "A filial do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textFilial);
				return false;
			}

			if (Funcoes.textoVazio(textColeta)) {
				Funcoes.mensagem(this, "A coleta do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textColeta);
				return false;
			}

			if (Funcoes.textoVazio(textDestino)) {
				Funcoes.mensagem(this, "O destino do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDestino);
				return false;
			}

			// Example: a CRM that buscaMedico did not find stays in the field, but its label reads
			// "Não cadastrado", so saving stops here.
			if (Funcoes.textoVazio(textMedico) || labelVlrMedico.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "O médico da integração deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textMedico);
				return false;
			}

			if (Funcoes.textoVazio(textConvenio) || labelVlrConvenio.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "O convênio da integração deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textConvenio);
				return false;
			}

			if (Funcoes.textoVazio(textIpWs)) {
				Funcoes.mensagem(this, "O endereço IP do webservice do G-Hosp deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIpWs);
				return false;
			}

			if (Funcoes.textoVazio(textUsuario)) {
				Funcoes.mensagem(this, "O usuário do G-Hosp deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuario);
				return false;
			}

			if (Funcoes.textoVazio(textSenha)) {
				Funcoes.mensagem(this, "A senha do usuário do G-Hosp deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			}

			if (Funcoes.textoVazio(textUsuarioEvtevex)) {
				Funcoes.mensagem(this, "O usuário do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
				return false;
			}

			if (Funcoes.textoVazio(textEstacao)) {
				Funcoes.mensagem(this, "A estação deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textEstacao);
				return false;
			}
			
			if (Funcoes.textoVazio(textEnderecoAPI)) {
				Funcoes.mensagem(this, "O Endereço API deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textEnderecoAPI);
				return false;
			}

			return true;

		}

		/**
		 * Loads saved settings into the fields; call it before showing the dialog so the lookups
		 * have filled every label.
		 */
		public void setXML(String xml) {

			if (xml != null) {
			    // buscaFilial first re-checks the dependent fields with their current text, which
			    // on a new dialog is empty and clears them; the next four calls then load the
			    // saved codes, so they must stay after it.
			    buscaFilial(StringUtil.getValor(xml, FILIAL_EVTEVEX, true));
			    buscaColeta(StringUtil.getValor(xml, FILIAL_EVTEVEX, true), StringUtil.getValor(xml,COLETA,true));
				buscaDestino(StringUtil.getValor(xml,FILIAL_EVTEVEX, true), StringUtil.getValor(xml,DESTINO,true));
				buscaConvenio(StringUtil.getValor(xml, FILIAL_EVTEVEX, true), StringUtil.getValor(xml,CONVENIO,true));
				buscaMedico(StringUtil.getValor(xml,FILIAL_EVTEVEX,true),StringUtil.getValor(xml,CRM_MEDICO,true),StringUtil.getValor(xml,CONSELHO_MEDICO,true),StringUtil.getValor(xml, UF_MEDICO,true));
				// The hospital-side user, password and address are plain text and are copied
				// without any lookup.
				this.textUsuario.setText(StringUtil.getValor(xml,USUARIO, true));
				this.textSenha.setText(StringUtil.getValor(xml,SENHA, true));
				this.textIpWs.setText(StringUtil.getValor(xml,IP_WEBSERVICE, true));
				// Estação, Evtevex user, message users and API address are read with the
				// two-argument getValor, unlike the fields above.
				buscaUsuarioEvtevex(StringUtil.getValor(xml,FILIAL_EVTEVEX), StringUtil.getValor(xml,USUARIO_EVTEVEX));
				buscaEstacao(StringUtil.getValor(xml, FILIAL_EVTEVEX), StringUtil.getValor(xml,ESTACAO));
				// The builder is emptied before appending so that loading twice does not
				// concatenate two lists.
				usuariosMensagem.setLength(0);
				usuariosMensagem.append(StringUtil.getValor(xml,USUARIOS_MENSAGEM));
				this.textEnderecoAPI.setText(StringUtil.getValor(xml,ENDERECO_API));
			}
		}

		/**
		 * Builds the settings XML from the fields as they stand, without validating them; call it
		 * only after ok() returns true.
		 */
		public String getXML() {
			XMLStringBuilder xml = new XMLStringBuilder();
			try {
				xml.abrir("IntegracaoHospital");
				// The integration name comes first so the XML says which integration it belongs
				// to; setXML does not read it back.
				xml.escrever("NomeIntegracaoHospital", IntegracaoHospitalGHosp.getNomeIntegracaoHospital());
				xml.escrever(FILIAL_EVTEVEX,this.textFilial.getText());
				xml.escrever(COLETA, this.textColeta.getText());
				xml.escrever(DESTINO, this.textDestino.getText());
				xml.escrever(CONVENIO, this.textConvenio.getText());
				// The conselho and UF are written as the combos' text, the same strings
				// buscaMedico uses as its key.
				xml.escrever(CONSELHO_MEDICO, this.comboConselho.getSelectedItem().toString());
				xml.escrever(UF_MEDICO, this.comboUF.getSelectedItem().toString());
				xml.escrever(CRM_MEDICO, this.textMedico.getText());
				xml.escrever(USUARIO, this.textUsuario.getText());
				xml.escrever(USUARIO_EVTEVEX, this.textUsuarioEvtevex.getText());
				xml.escrever(ESTACAO, this.textEstacao.getText());
				xml.escrever(USUARIOS_MENSAGEM, usuariosMensagem.toString());
				xml.escrever(IP_WEBSERVICE, this.textIpWs.getText());
				xml.escrever(SENHA, this.textSenha.getText());
				// Only the API address is trimmed; every other value is written exactly as typed
				// or as set by the lookups.
				xml.escrever(ENDERECO_API, this.textEnderecoAPI.getText().trim());
				xml.fechar("IntegracaoHospital");
			} catch (Exception e) {
				// Any failure is shown to the user and null is returned, so callers must handle a
				// null result.
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(),e.getStackTrace());
				return null;
			}
			return xml.getXML();
		}
		/**
		 * True only after a successful salvar; read it once the modal dialog has closed, before
		 * calling getXML.
		 */
		public boolean ok() {
			return ok;
		}

	}
