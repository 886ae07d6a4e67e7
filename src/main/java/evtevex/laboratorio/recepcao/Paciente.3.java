package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Cadastro de pacientes.
 */
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

	private JPopupMenu menuFoto = new JPopupMenu();
	private JMenuItem menuAlteraFoto = new JMenuItem("Adicionar/Alterar imagem");
	private JMenuItem menuRemoveFoto = new JMenuItem("Remover imagem");
	JPanel panelSuperior = new JPanel(new GridBagLayout());
	/**
	 * The item order F, J is relied on by setSelectedIndex in config, so keep it if items are
	 * added.
	 */
	JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[] { Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J") },
			this, null);
	LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
	DataHoraPaciente labelDataHora = new DataHoraPaciente();
	JLabel labelDataHora2 = new JLabel("\u25ba");
	JPanel panelDataHora = ComponenteFactory.novoJPanelBorderLayout(labelDataHora, null, null, labelDataHora2, null);
	JLabel labelCodigo = new JLabel();
	TTextField txtCodigo = new TTextField(12, 1);
	JLabel labelNome = new JLabel();
	TTextField txtNome = new TTextField(80);
	JLabel labelNomeSocial = new JLabel();
	TTextField txtNomeSocial = new TTextField(80);
	JLabel labelSexo = new JLabel();
	JComboBox comboSexo = new JComboBox<>();
	JLabel labelDataNasc = new JLabel();
	TTextField txtDataNasc = new TTextField(10, 4);
	JButton bBuscaDataNasc = new JButton();
	JLabel labelGenero = new JLabel();
	JComboBox comboGenero = new JComboBox<>();
	JLabel labelIdade = new JLabel();
	TTextField txtIdade = new TTextField(3, 1);
	/**
	 * Items are the units that apply to the number in txtIdade.
	 */
	JComboBox comboIdade = new JComboBox<>(new String[] { "Ano(s)", "Mes(es)", "Dia(s)" });
	JLabel labelPeso = new JLabel();
	JLabel labelAltura = new JLabel();
	JLabel labelCor = new JLabel();
	TTextField txtPeso = new TTextField(8, 2);
	TTextField txtAltura = new TTextField(3, 2);
	/**
	 * The combo's items follow the declaration order of RacaCorPaciente, so reordering the enum
	 * reorders the list.
	 */
	JComboBox<RacaCorPaciente> comboCor = new JComboBox<>(RacaCorPaciente.values());
	JButton buttonNacionalidade = new JButton("...");
	JLabel labelSangue = new JLabel();
	/**
	 * The leading empty entry lets the blood group stay unselected. comboRH and comboDU follow the
	 * same rule.
	 */
	JComboBox comboSangue = new JComboBox<>(new String[] { "", "A", "B", "O", "AB" });
	JLabel labelRH = new JLabel();
	JLabel labelDU = new JLabel();
	JComboBox comboRH = new JComboBox<>(new String[] { "", "+", "-" });
	JComboBox comboDU = new JComboBox<>(new String[] { "", "+", "-", "Fraco", "Parcial" });
	JLabel labelObservacao = new JLabel();
	JTextArea txtObservacao = new JTextArea(new TTextAreaDocument(500));
	JTextArea txtObsColeta = new JTextArea(new TTextAreaDocument(1000));
	JLabel labelClinico = new JLabel();
	JTextArea txtClinico = new JTextArea(new TTextAreaDocument(500));
	JTabbedPane tabbedSouth = new JTabbedPane();
	JLabel labelDUM = new JLabel();
	TTextField txtDUM = new TTextField(10, 4);
	JButton bBuscaDUM = new JButton();
	JLabel labelEndereco = new JLabel();
	JLabel labelNumero = new JLabel();
	JLabel labelComplemento = new JLabel();
	JLabel labelPontoReferencia = new JLabel();
	JLabel labelProcedencia = new JLabel();
	JLabel labelBairro = new JLabel();
	JLabel labelCEP = new JLabel();
	JLabel labelCidade = new JLabel();
	TTextFieldCPF txtCPF = new TTextFieldCPF(14);
	CarteiraPaciente labelCarteira = new CarteiraPaciente();
	TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
	TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);
	JButton buttonSenhaWeb = new JButton("Senha web");
	TTextField txtEndereco = new TTextField(80);
	TTextField txtComplemento = new TTextField(50);
	TTextField txtPontoReferencia = new TTextField(100);
	TTextField txtProcedencia = new TTextField(100);
	TTextField txtCodBairro = new TTextField(5);
	TTextField txtCEP = new TTextField(9, 9);
	JButton bBuscaCep = new JButton();
	JButton bBuscaBairro = new JButton();
	TTextField txtDescBairro = new TTextField();
	TTextField txtCodCidade = new TTextField(5, 1);
	JButton bBuscaCidade = new JButton();
	TTextField txtDescCidade = new TTextField();
	JLabel labelFone = new JLabel();
	JLabel labelCelular = new JLabel();
	JLabel labelCelularWhatsApp = new JLabel();
	JLabel labelFax = new JLabel();
	JLabel labelComercial = new JLabel();
	TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	JPanel panelAdicional;

	/**
	 * Configura o ambiente da tela.
	 */
	@Override
	public void config() {
		{
			// tipoPaciente selects the titles and icon. A value other than "C", "A" or "V" leaves
			// them unset, and later in config it also leaves tabbedSouth without tabs.
			if (tipoPaciente.equalsIgnoreCase("C")) {
				setLabelDescricao("Cadastro de pacientes");
				setLabelFormulario("Cadastro de pacientes");
				setIcone(ImagemUtils.carregaImagemEvtevex("recepcao/cad_paciente.jpg"));
			} else if (tipoPaciente.equalsIgnoreCase("A")) {
				setLabelDescricao("Cadastro de empresas");
				setLabelFormulario("Cadastro de empresas");
				setIcone(ImagemUtils.carregaImagemEvtevex("recepcao/cad_empresa.jpg"));
			} else if (tipoPaciente.equalsIgnoreCase("V")) {
				setLabelDescricao("Cadastro de animais");
				setLabelFormulario("Cadastro de animais");
				setIcone(ImagemUtils.carregaImagemEvtevex("recepcao/animal.jpg"));
			}

			// d is reassigned before each group of size calls. Every setter in a group uses
			// whatever d holds at that point, so moving a line between groups changes its size.
			Dimension d = null;

			// With integration type "N" the filial controls are hidden. Otherwise they get a fixed
			// 40x20 field and a 20x20 button.
			if (ParametrosGerais.getTipoIntegracao().equals("N")) {
				labelFilial.setVisible(false);
				textFilial.setVisible(false);
				buttonFilial.setVisible(false);
			} else {
				textFilial.setPreferredSize(d = new Dimension(40, 20));
				textFilial.setSize(d);
				textFilial.setMinimumSize(d);
				textFilial.setMaximumSize(d);

				buttonFilial.setPreferredSize(d = new Dimension(20, 20));
				buttonFilial.setSize(d);
				buttonFilial.setMinimumSize(d);
				buttonFilial.setMaximumSize(d);
			}

			// Only an UPDATE event on column 3 of modeloContatos changes the contact's responsible
			// person. Only getFirstRow is read, so an event covering several rows acts on the
			// first row alone. The column number is fixed, so reordering the model's columns moves
			// this trigger.
			modeloContatos.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 3) {
						ContatoAlimento c = contatos.get(e.getFirstRow());
						if (c != null) {
							modificarResponsavelContato(c, e.getFirstRow());
						}
					}
				}
			});

			textFilial.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Temporary focus changes, such as switching windows, are ignored so the
					// lookup and its dialogs do not fire while the user is away from the form.
					if (e.isTemporary() || (e.getSource() instanceof JButton)) {
						return;
					}
					// Runs only when RecepcaoUtil.buscaDadosFilial accepts the typed filial.
					// Status 2 with integration on must then pass the integration list; otherwise
					// update status triggers a patient search and status 4 a deletion, both for
					// the filial just confirmed.
					if (RecepcaoUtil.buscaDadosFilial(Paciente.this, textFilial, buttonFilial)) {
						if (getStatus() == 2
								&& !ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("N")) {
							if (!Funcoes.verificaFiliaisIntegracao(textFilial.getText())) {
								String[] aux = null;
								if (!Funcoes.textoVazio(ParametrosGerais.getFiliaisIntegracao())) {
									aux = StringUtil.getValores(ParametrosGerais.getFiliaisIntegracao(),
											"filiaisIntegracao");
								}

								String tipoPessoa = "";
								// Any tipoFilialPadrao other than "A" or "C" is worded as
								// "animais" in the warning.
								if (Variaveis.tipoFilialPadrao.equals("A")) {
									tipoPessoa = "empresas";
								} else if (Variaveis.tipoFilialPadrao.equals("C")) {
									tipoPessoa = "pacientes";
								} else {
									tipoPessoa = "animais";
								}

								// aux stays null when the integration filial parameter is empty,
								// and an empty first value is treated the same way. Both fall
								// through to the generic "nenhuma filial" warning.
								if (aux != null && !Funcoes.textoVazio(aux[0])) {
									// The comma count in the first configured value picks singular
									// or plural wording. For example, "01,03" splits into two
									// parts and gives "para as filiais 01,03.", while "01" gives
									// "para a filial 01.".
									if (aux[0].split(",").length > 1) {
										Funcoes.mensagem(Paciente.this,
												"Somente é possível criar " + tipoPessoa + " para as filiais "
														+ (aux[0]) + ".",
												JOptionPane.WARNING_MESSAGE);
									} else {
										Funcoes.mensagem(Paciente.this,
												"Somente é possível criar " + tipoPessoa + " para a filial "
														+ (aux[0]) + ".",
												JOptionPane.WARNING_MESSAGE);
									}
								} else {
									Funcoes.mensagem(Paciente.this,
											"Nenhuma filial foi configurada em parâmetros gerais para permitir cadastro.",
											JOptionPane.WARNING_MESSAGE);
								}
								// The rejected code is wiped and focus is forced back. The return
								// skips the search and delete branches, so nothing is loaded for a
								// filial outside the integration list.
								textFilial.clear();
								textFilial.setEnabled(true);
								textFilial.grabFocus();
								return;
							}
						} else if (isStatusUpdate() && !isTipoButton(e)) {
							pesquisarPaciente();
						} else if (getStatus() == 4) {
							excluirPaciente();
						}
					}
				}

				@Override
				public void focusGained(FocusEvent e) {
					// Selecting the whole text on entry lets a newly typed filial replace the old
					// one.
					textFilial.selectAll();
				}
			});

			textCodigoCelula.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// An empty cell code skips the lookup and leaves the description label
					// unchanged. A lookup that returns null shows "Não cadastrado".
					if (!Funcoes.textoVazio(textCodigoCelula.getText())) {
						try {
							AbstractThreadBean vo = new CelulaEstoqueService()
									.getVO(textCodigoCelula.getText());

							if (vo != null) {
								labelDescricaoCelula.setText(((CelulaEstoqueVO) vo).getDescricao());
							} else {
								labelDescricaoCelula.setText("Não cadastrado");
							}

						} catch (Exception ex) {
							// A failed lookup is reported to the user and controlaCampos resets
							// field states. The description label keeps its previous text.
							ErrorLogger.mostraMensagem(Paciente.this, ex.getMessage(), ex.getStackTrace(),
									"Paciente (509)");
							controlaCampos();
						}
					}
				}
			});

			// Funcoes.temNumero decides whether the WhatsApp field keeps its text. If it reports
			// no number, the field is cleared, so text without a number is not kept.
			txtCelularWhatsApp.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if (!Funcoes.temNumero(txtCelularWhatsApp.getText()))
						txtCelularWhatsApp.clear();
				}
			});

			ScreenUtil.setBorda(
					new Component[] { labelNomeDadosContato, labelCargoDadosContato, labelEmailDadosContato,
							labelFoneDadosContato, labelCPFDadosContato, labelDescricaoCelula, labelCarteira,
							labelContatoDadosContato },
					new TitledBorder(""));

			labelDataHora2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			labelDataHora2.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					mudaDataHora();
				}
			});

			// The label's 185 plus the arrow's 20 adds up to the panel's preferred width of 205.
			labelDataHora.setPreferredSize(new Dimension(185, 20));
			labelDataHora.setMinimumSize(new Dimension(185, 20));
			labelDataHora2.setPreferredSize(new Dimension(20, 20));
			panelDataHora.setBorder(new TitledBorder(""));
			d = new Dimension(205, 20);
			panelDataHora.setPreferredSize(d);

			labelCodigo.setText("Código:");

			d = new Dimension(69, 20);
			txtCodigo.setPreferredSize(d);
			txtCodigo.setSize(d);
			txtCodigo.setMinimumSize(d);
			txtCodigo.setMaximumSize(d);

			labelNome.setText("Nome:");
			labelNome.setDisplayedMnemonic('m');
			labelNome.setLabelFor(txtNome);
			labelNome.setBounds(new Rectangle(3, 32, 57, 18));

			// For "V" the name field narrows to 454, the width also used for razão social and
			// proprietário. Every other type uses 660, matching nome social.
			if (Variaveis.tipoFilialPadrao.equals("V")) {
				d = new Dimension(454, 20);
			} else {
				d = new Dimension(660, 20);
			}
			txtNome.setPreferredSize(d);
			txtNome.setMinimumSize(d);

			labelNomeSocial.setText("Social:");
			labelNomeSocial.setLabelFor(txtNomeSocial);
			labelNomeSocial.setBounds(new Rectangle(3, 32, 57, 18));
			d = new Dimension(660, 20);
			txtNomeSocial.setPreferredSize(d);
			txtNomeSocial.setMinimumSize(d);

			labelSexo.setText("Sexo:");

			d = new Dimension(100, 20);
			comboSexo.setPreferredSize(d);
			comboSexo.setMinimumSize(d);
			comboSexo.setMaximumSize(d);
			comboSexo.setSize(d);

			labelGenero.setText("Gênero:");

			d = new Dimension(110, 20);
			comboGenero.setPreferredSize(d);
			comboGenero.setMinimumSize(d);
			comboGenero.setMaximumSize(d);
			comboGenero.setSize(d);

			// "Indeterminado" is added only when tipoFilialPadrao is "V", in any case.
			if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
				comboSexo.addItem("Indeterminado");
			}

			labelDataNasc.setText("Nasc.:");
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				labelDataNasc.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			}

			d = new Dimension(98, 20);
			txtDataNasc.setPreferredSize(d);
			txtDataNasc.setMaximumSize(d);
			txtDataNasc.setMinimumSize(d);

			d = new Dimension(20, 20);
			bBuscaDataNasc.setPreferredSize(d);
			bBuscaDataNasc.setMaximumSize(d);
			bBuscaDataNasc.setMinimumSize(d);
			bBuscaDataNasc.setText("");
			bBuscaDataNasc.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaDataNasc);

			labelIdade.setText("Idade:");
			d = new Dimension(40, 20);
			txtIdade.setPreferredSize(d);
			txtIdade.setMinimumSize(d);
			txtIdade.setMaximumSize(d);

			d = new Dimension(78, 20);
			comboIdade.setPreferredSize(d);
			comboIdade.setMinimumSize(d);
			comboIdade.setMaximumSize(d);

			labelPeso.setText("Peso:");
			d = new Dimension(81, 20);
			txtPeso.setPreferredSize(d);
			txtPeso.setMaximumSize(d);
			txtPeso.setMinimumSize(d);

			labelAltura.setText("Altura:");
			d = new Dimension(100, 20);
			txtAltura.setPreferredSize(d);
			txtAltura.setMaximumSize(d);
			txtAltura.setMinimumSize(d);

			labelCor.setText("Cor:");
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				labelCor.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			}

			d = new Dimension(118, 20);
			comboCor.setPreferredSize(d);
			comboCor.setMaximumSize(d);
			comboCor.setMinimumSize(d);

			d = new Dimension(20, 20);
			buttonNacionalidade.setPreferredSize(d);
			buttonNacionalidade.setMinimumSize(d);
			buttonNacionalidade.setMaximumSize(d);
			buttonNacionalidade.setVisible(true);

			labelDUM.setText("D.U.M.:");

			d = new Dimension(81, 20);
			txtDUM.setPreferredSize(d);
			txtDUM.setMaximumSize(d);
			txtDUM.setMinimumSize(d);

			d = new Dimension(20, 20);
			bBuscaDUM.setPreferredSize(d);
			bBuscaDUM.setMaximumSize(d);
			bBuscaDUM.setMinimumSize(d);
			bBuscaDUM.setText("");
			bBuscaDUM.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaDUM);

			labelSangue.setText("Sangue:");

			d = new Dimension(110, 20);
			comboSangue.setPreferredSize(d);
			comboSangue.setMinimumSize(d);
			comboSangue.setMaximumSize(d);
			comboSangue.setSize(d);

			labelRH.setText("Fator RH:");
			labelRH.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

			d = new Dimension(118, 20);
			comboRH.setPreferredSize(d);
			comboRH.setMaximumSize(d);
			comboRH.setMinimumSize(d);
			comboRH.setSize(d);

			labelDU.setText(" DU:");

			d = new Dimension(119, 20);
			comboDU.setPreferredSize(d);
			comboDU.setMinimumSize(d);
			comboDU.setMaximumSize(d);
			comboDU.setSize(d);

			labelObservacao.setText("Obs.:");
			txtObservacao.setText("");
			txtObservacao.setWrapStyleWord(true);
			txtObservacao.setLineWrap(true);
			ScreenUtil.montaSaidaTextArea(txtObservacao);

			txtObsColeta.setText("");

			d = new Dimension(600, 40);
			scrollClinico.setPreferredSize(d);
			scrollClinico.setMinimumSize(d);
			labelClinico.setText("Clínico:");
			txtClinico.setText("");
			txtClinico.setWrapStyleWord(true);
			txtClinico.setLineWrap(true);
			ScreenUtil.montaSaidaTextArea(txtClinico);

			// tamanho da foto conforme o tipo de paciente e a integracao
			if (tipoPaciente.equalsIgnoreCase("V")) {
				d = new Dimension(168, 204);
				labelFoto.setPreferredSize(d);
			} else if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
				d = new Dimension(158, 187);
				labelFoto.setPreferredSize(d);
			} else {
				d = new Dimension(158, 180);
				labelFoto.setPreferredSize(d);
			}

			// These calls must come after the branch above, because d must still hold the photo
			// dimension here.
			labelFoto.setMaximumSize(d);
			labelFoto.setMinimumSize(d);
			labelFoto.setSize(d);
			labelFoto.setHorizontalAlignment(SwingConstants.CENTER);
			// HTML is used so the placeholder text wraps and centers inside the fixed-size photo
			// label.
			labelFoto.setText(
					"<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
			labelFoto.setBorder(new TitledBorder(""));
			labelFoto.setToolTipText(
					"<html>Clique sobre o texto/imagem para alterar a imagem <br>ou clique com o botão direito do mouse<br> sobre o texto/imagem para ver um menu de opções</html>");

			comboPessoa.setPreferredSize(d = new Dimension(90, 20));
			comboPessoa.setSize(d);
			comboPessoa.setMinimumSize(d);
			comboPessoa.setMaximumSize(d);

			// Index 1 is Tipos.tipoPessoa("J") and index 0 is Tipos.tipoPessoa("F"), following the
			// array order in comboPessoa's declaration. Only the non-"A" path fills the indicação
			// combo.
			if (Variaveis.tipoFilialPadrao.equals("A")) {
				comboPessoa.setSelectedIndex(1);
			} else {
				comboPessoa.setSelectedIndex(0);
				preencheComboIndicacao();
			}

			labelRazaoSocial.setText("Razão Social:");
			labelRazaoSocial.setDisplayedMnemonic('r');
			labelRazaoSocial.setLabelFor(txtRazaoSocial);
			labelRazaoSocial.setBounds(new Rectangle(3, 32, 65, 18));
			txtRazaoSocial.setPreferredSize(d = new Dimension(454, 20));
			txtRazaoSocial.setSize(d);
			txtRazaoSocial.setMinimumSize(d);
			txtRazaoSocial.setMaximumSize(d);

			labelCNPJ.setText("CNPJ:");
			txtCNPJ.setPreferredSize(d = new Dimension(150, 20));
			txtCNPJ.setMaximumSize(d);
			txtCNPJ.setMinimumSize(d);
			txtCNPJ.setSize(d);

			labelIE.setText("IE:");
			txtIE.setPreferredSize(d = new Dimension(145, 20));
			txtIE.setMaximumSize(d);
			txtIE.setMinimumSize(d);
			txtIE.setSize(d);

			labelSIF.setText("   SIF:");
			txtSIF.setPreferredSize(d = new Dimension(140, 20));
			txtSIF.setMaximumSize(d);
			txtSIF.setMinimumSize(d);
			txtSIF.setSize(d);

			// Only "C" gets the clinical sizes. Both "A" and "V" fall through to the veterinary
			// ones.
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				setPreferredClinica();
			} else {
				setPreferredVeterinaria();
			}

			labelEndereco.setText("Endereço:");
			txtEndereco.setPreferredSize(d = new Dimension(200, 20));
			txtEndereco.setSize(d);
			txtEndereco.setMaximumSize(d);
			txtEndereco.setMinimumSize(d);

			comboTipoLogradouro.setPreferredSize(d = new Dimension(105, 19));
			comboTipoLogradouro.setMinimumSize(d);

			labelNumero.setText("Nr.:");

			labelComplemento.setText("Complemento:");
			txtComplemento.setPreferredSize(d = new Dimension(20, 20));
			txtComplemento.setMinimumSize(d);

			labelPontoReferencia.setText("Ponto Referência:");
			txtPontoReferencia.setPreferredSize(d = new Dimension(20, 20));
			txtPontoReferencia.setMinimumSize(d);

			labelProcedencia.setText("Procedência:");
			txtProcedencia.setPreferredSize(d = new Dimension(20, 20));
			txtProcedencia.setMinimumSize(d);

			labelBairro.setText("Bairro:");
			txtCodBairro.setPreferredSize(d = new Dimension(55, 20));
			txtCodBairro.setMinimumSize(d);

			bBuscaBairro.setPreferredSize(d = new Dimension(20, 20));
			bBuscaBairro.setMinimumSize(d);
			bBuscaBairro.setText("");
			bBuscaBairro.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaBairro);

			txtDescBairro.setPreferredSize(d = new Dimension(189, 20));
			txtDescBairro.setMinimumSize(d);
			txtDescBairro.setEditable(false);
			txtDescBairro.setFocusable(false);

			labelCEP.setText("CEP:");
			txtCEP.setPreferredSize(d = new Dimension(96, 20));
			txtCEP.setMinimumSize(d);

			bBuscaCep.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCep.setMinimumSize(d);
			bBuscaCep.setMaximumSize(d);
			bBuscaCep.setText("");
			bBuscaCep.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCep);

			labelCidade.setText("Cidade:");
			txtCodCidade.setPreferredSize(d = new Dimension(55, 20));
			txtCodCidade.setMaximumSize(d);

			bBuscaCidade.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCidade.setSize(d);
			bBuscaCidade.setMinimumSize(d);
			bBuscaCidade.setMaximumSize(d);
			bBuscaCidade.setText("");
			bBuscaCidade.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCidade);

			txtDescCidade.setPreferredSize(d = new Dimension(100, 20));
			txtDescCidade.setMinimumSize(d);
			txtDescCidade.setEditable(false);
			txtDescCidade.setFocusable(false);

			labelFone.setText("Fone:");
			txtFone.setPreferredSize(d = new Dimension(145, 20));
			txtFone.setMinimumSize(d);

			labelCelular.setText("Celular:");
			labelCelular.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			txtCelular.setPreferredSize(d = new Dimension(145, 20));
			txtCelular.setMinimumSize(d);

			// The WhatsApp label text and field size are set only for "C". For other types the
			// label stays blank.
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				labelCelularWhatsApp.setText("WhatsApp:");
				labelCelularWhatsApp.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
				txtCelularWhatsApp.setPreferredSize(d = new Dimension(143, 20));
				txtCelularWhatsApp.setMinimumSize(d);
			}

			labelFax.setText("Fax:");
			txtFax.setPreferredSize(d = new Dimension(145, 20));
			txtFax.setMinimumSize(d);

			labelComercial.setText("Comercial:");
			labelComercial.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
			txtComercial.setPreferredSize(d = new Dimension(145, 20));
			txtComercial.setMinimumSize(d);

			labelContato.setText("Contato:");
			txtContato.setPreferredSize(d = new Dimension(145, 20));
			txtContato.setMinimumSize(d);

			labelFoneContato.setText("Fone:");
			labelFoneContato.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			txtFoneContato.setPreferredSize(d = new Dimension(145, 20));
			txtFoneContato.setMinimumSize(d);

			labelEnderecoCob.setText("Endereço:");
			txtEnderecoCob.setPreferredSize(d = new Dimension(200, 20));
			txtEnderecoCob.setMinimumSize(d);

			labelNumeroCob.setText("Nr.:");

			comboTipoLogradouroCobranca.setPreferredSize(d = new Dimension(105, 19));
			comboTipoLogradouroCobranca.setMinimumSize(d);

			labelComplementoCob.setText("Complemento:");
			txtComplementoCob.setPreferredSize(d = new Dimension(401, 20));
			txtComplementoCob.setMinimumSize(d);

			labelBairroCob.setText("Bairro:");
			txtCodBairroCob.setPreferredSize(d = new Dimension(55, 20));
			txtCodBairroCob.setMinimumSize(d);

			bBuscaBairroCob.setPreferredSize(d = new Dimension(20, 20));
			bBuscaBairroCob.setMinimumSize(d);
			bBuscaBairroCob.setMaximumSize(d);
			bBuscaBairroCob.setText("");
			bBuscaBairroCob.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaBairroCob);

			txtDescBairroCob.setPreferredSize(d = new Dimension(189, 20));
			txtDescBairroCob.setMinimumSize(d);
			txtDescBairroCob.setEditable(false);
			txtDescBairroCob.setFocusable(false);

			labelCEPCob.setText("CEP:");
			txtCEPCob.setPreferredSize(d = new Dimension(80, 20));
			txtCEPCob.setMinimumSize(d);

			bBuscaCepCob.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCepCob.setMinimumSize(d);
			bBuscaCepCob.setMaximumSize(d);
			bBuscaCepCob.setText("");
			bBuscaCepCob.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCepCob);

			labelCidadeCob.setText("Cidade:");
			txtCodCidadeCob.setPreferredSize(d = new Dimension(55, 20));
			txtCodCidadeCob.setMinimumSize(d);

			bBuscaCidadeCob.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCidadeCob.setMinimumSize(d);
			bBuscaCidadeCob.setMaximumSize(d);
			bBuscaCidadeCob.setText("");
			bBuscaCidadeCob.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCidadeCob);

			txtDescCidadeCob.setPreferredSize(d = new Dimension(324, 20));
			txtDescCidadeCob.setMinimumSize(d);
			txtDescCidadeCob.setEditable(false);
			txtDescCidadeCob.setFocusable(false);

			labelContatoCob.setText("Contato:");
			txtContatoCob.setPreferredSize(d = new Dimension(20, 20));
			txtContatoCob.setMinimumSize(d);

			labelFoneContatoCob.setText("Fone:");
			txtFoneContatoCob.setPreferredSize(d = new Dimension(100, 20));
			txtFoneContatoCob.setMinimumSize(d);

			labelConvenio.setText("Convênio:");
			txtCodConvenio.setPreferredSize(d = new Dimension(55, 20));
			txtCodConvenio.setMinimumSize(d);

			bBuscaConvenio.setPreferredSize(d = new Dimension(20, 20));
			bBuscaConvenio.setMinimumSize(d);
			bBuscaConvenio.setMaximumSize(d);
			bBuscaConvenio.setText("");
			bBuscaConvenio.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaConvenio);

			lblDescConvenio.setPreferredSize(d = new Dimension(352, 20));
			lblDescConvenio.setSize(d);
			lblDescConvenio.setMinimumSize(d);
			lblDescConvenio.setMaximumSize(d);
			lblDescConvenio.setBorder(BorderFactory.createTitledBorder(""));

			labelMatricula.setText("Matrícula:");
			txtMatricula.setPreferredSize(d = new Dimension(253, 20));
			txtMatricula.setMinimumSize(d);
			// With COMMIT, leaving the field commits valid text. Invalid text stays visible
			// without being committed or reverted.
			txtMatricula.setFocusLostBehavior(JFormattedTextField.COMMIT);

			textDataValidade.setPreferredSize(new Dimension(103, 20));
			buttonBuscaValidade.setPreferredSize(d = new Dimension(20, 20));
			buttonBuscaValidade.setMaximumSize(d);
			buttonBuscaValidade.setMinimumSize(d);

			textNomePlanoConvenio.setPreferredSize(new Dimension(253, 20));

			txtCartaoSus.setPreferredSize(new Dimension(130, 20));

			txtProntuario.setPreferredSize(new Dimension(185, 20));

			labelTitular.setText("Titular:");
			txtTitular.setPreferredSize(d = new Dimension(429, 20));
			txtTitular.setMinimumSize(d);

			labelMedico.setText("Médico:");
			comboConselho.setPreferredSize(d = new Dimension(75, 20));
			comboConselho.setSize(d);
			comboConselho.setMinimumSize(d);
			comboConselho.setMaximumSize(d);


			txtCodMedico.setPreferredSize(d = new Dimension(54, 20));
			txtCodMedico.setSize(d);
			txtCodMedico.setMinimumSize(d);
			txtCodMedico.setMaximumSize(d);

			bBuscaMedico.setPreferredSize(d = new Dimension(20, 20));
			bBuscaMedico.setSize(d);
			bBuscaMedico.setMinimumSize(d);
			bBuscaMedico.setMaximumSize(d);
			bBuscaMedico.setText("");
			bBuscaMedico.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaMedico);

			comboMedico.setPreferredSize(d = new Dimension(56, 20));
			comboMedico.setSize(d);
			comboMedico.setMinimumSize(d);
			comboMedico.setMaximumSize(d);

			txtDescMedico.setPreferredSize(d = new Dimension(222, 20));
			txtDescMedico.setSize(d);
			txtDescMedico.setMinimumSize(d);
			txtDescMedico.setMaximumSize(d);
			txtDescMedico.setFocusable(false);
			txtDescMedico.setEditable(false);

			// setSelectedItem on a non-editable JComboBox only takes effect if the default UF is
			// already one of its items. An empty parameter leaves the current selection.
			if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
				comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
			}

			labelMedicamento.setText("Medicamento:");
			txtCodMedicamento.setPreferredSize(d = new Dimension(77, 20));
			txtCodMedicamento.setSize(d);
			txtCodMedicamento.setMinimumSize(d);
			txtCodMedicamento.setMaximumSize(d);

			bBuscaMedicamento.setPreferredSize(d = new Dimension(20, 20));
			bBuscaMedicamento.setSize(d);
			bBuscaMedicamento.setMinimumSize(d);
			bBuscaMedicamento.setMaximumSize(d);
			bBuscaMedicamento.setText("");
			bBuscaMedicamento.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaMedicamento);

			txtDescMedicamento.setPreferredSize(d = new Dimension(300, 20));
			txtDescMedicamento.setSize(d);
			txtDescMedicamento.setMinimumSize(d);
			txtDescMedicamento.setMaximumSize(d);
			txtDescMedicamento.setFocusable(false);
			txtDescMedicamento.setEditable(false);

			txtDosagem.setPreferredSize(d = new Dimension(60, 20));
			txtDosagem.setSize(d);
			txtDosagem.setMinimumSize(d);
			txtDosagem.setMaximumSize(d);

			bOKMedicamento.setPreferredSize(d = new Dimension(40, 20));
			bOKMedicamento.setSize(d);
			bOKMedicamento.setMinimumSize(d);
			bOKMedicamento.setMaximumSize(d);
			bOKMedicamento.setText("OK");
			bOKMedicamento.setMargin(new Insets(0, 1, 0, 1));

			modeloMed.setColumnSize(new int[] { 70, 0, 100 }, tableMedicamento);

			modeloContatosOLD.setColumnSize(new int[] { 40, 0, 90, 90, 90, 90, 20 }, tableContatosOLD);

			labelProprietario.setText("Proprietário:");
			labelProprietario.setDisplayedMnemonic('p');
			labelProprietario.setLabelFor(txtProprietario);
			txtProprietario.setPreferredSize(d = new Dimension(454, 20));
			txtProprietario.setSize(d);
			txtProprietario.setMinimumSize(d);
			txtProprietario.setMaximumSize(d);

			labelPelagem.setText("Pelagem:");
			txtPelagem.setPreferredSize(d = new Dimension(109, 20));
			txtPelagem.setSize(d);
			txtPelagem.setMinimumSize(d);
			txtPelagem.setMaximumSize(d);

			labelEspecie.setText("Especie:");

			txtCodEspecie.setPreferredSize(d = new Dimension(60, 20));
			txtCodEspecie.setSize(d);
			txtCodEspecie.setMaximumSize(d);
			txtCodEspecie.setMinimumSize(d);

			bBuscaEspecie.setPreferredSize(d = new Dimension(20, 20));
			bBuscaEspecie.setSize(d);
			bBuscaEspecie.setMinimumSize(d);
			bBuscaEspecie.setMaximumSize(d);
			bBuscaEspecie.setText("");
			bBuscaEspecie.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaEspecie);

			txtDescEspecie.setPreferredSize(d = new Dimension(175, 20));
			txtDescEspecie.setSize(d);
			txtDescEspecie.setMinimumSize(d);
			txtDescEspecie.setMaximumSize(d);
			txtDescEspecie.setEditable(false);
			txtDescEspecie.setFocusable(false);

			labelRaca.setText("Raça:");
			txtCodRaca.setPreferredSize(d = new Dimension(55, 20));
			txtCodRaca.setSize(d);
			txtCodRaca.setMaximumSize(d);
			txtCodRaca.setMinimumSize(d);

			bBuscaRaca.setPreferredSize(d = new Dimension(20, 20));
			bBuscaRaca.setSize(d);
			bBuscaRaca.setMinimumSize(d);
			bBuscaRaca.setMaximumSize(d);
			bBuscaRaca.setText("");
			bBuscaRaca.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaRaca);

			txtDescRaca.setPreferredSize(d = new Dimension(130, 20));
			txtDescRaca.setSize(d);
			txtDescRaca.setMinimumSize(d);
			txtDescRaca.setMaximumSize(d);
			txtDescRaca.setEditable(false);
			txtDescRaca.setFocusable(false);

			menuFoto.add(menuAlteraFoto);
			menuFoto.add(menuRemoveFoto);

			ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone, txtFax, txtFoneContato,
					txtComercial, txtCelular, txtCelularWhatsApp, txtFoneContatoCob);
			// The same TTextFieldCPF type carries the CPF mask for three fields and, on the next
			// line, a CNPJ mask for txtCNPJ.
			ComponenteUtils.novaMascaraCPF("###.###.###-##",
					new TTextFieldCPF[] { txtCPF, txtCPFResponsavel, textCpfPagador });
			ComponenteUtils.novaMascaraCPF("##.###.###/####-##", new TTextFieldCPF[] { txtCNPJ });

			// The order of addTab calls fixes the tab indexes that setMnemonicAt uses below.
			// Inserting or removing a tab shifts every later mnemonic onto a different tab.
			// panelAdicional always holds the first tab built for "C" and "V".
			// panelAdicionalAlimento takes the convênio panel only for "C", and the "Adicional"
			// panel for "A".
			if (tipoPaciente.equalsIgnoreCase("C")) {
				this.configPanelSuperiorClinico();// inicia o panel superior
				tabbedSouth.addTab("Adicionais", panelAdicional = getPanelAdicional());
				tabbedSouth.addTab("Endereço", getPanelEndereco());
				tabbedSouth.addTab("Convênio/Médico", panelAdicionalAlimento = getPanelConvenio());
				tabbedSouth.addTab("Medicamento", getPanelMedicamento());
				tabbedSouth.addTab("Obs. Coleta", getPainelObsColeta());
				tabbedSouth.addTab("Históricos", getPanelHistorico());

				tabbedSouth.setMnemonicAt(0, KeyEvent.VK_D);
				tabbedSouth.setMnemonicAt(1, KeyEvent.VK_O);
				tabbedSouth.setMnemonicAt(2, KeyEvent.VK_N);
				tabbedSouth.setMnemonicAt(3, KeyEvent.VK_I);
				tabbedSouth.setMnemonicAt(4, KeyEvent.VK_T);
				tabbedSouth.setMnemonicAt(5, KeyEvent.VK_X);

			} else if (tipoPaciente.equalsIgnoreCase("V")) {
				buttonSenhaWeb.setPreferredSize(d = new Dimension(95, 20));
				buttonSenhaWeb.setSize(d);
				buttonSenhaWeb.setMinimumSize(d);
				buttonSenhaWeb.setMaximumSize(d);

				this.configPanelSuperiorVeterinario();// inicia o panel
				tabbedSouth.addTab("Adicionais", panelAdicional = getPanelAdicionalVeterinaria());
				tabbedSouth.addTab("Endereço", getPanelEndereco());
				tabbedSouth.addTab("Convênio/Médico", getPanelConvenio());
				tabbedSouth.addTab("Medicamento", getPanelMedicamento());
				tabbedSouth.addTab("Históricos", getPanelHistorico());

				tabbedSouth.setMnemonicAt(0, KeyEvent.VK_D);
				tabbedSouth.setMnemonicAt(1, KeyEvent.VK_O);
				tabbedSouth.setMnemonicAt(2, KeyEvent.VK_N);
				tabbedSouth.setMnemonicAt(3, KeyEvent.VK_I);
				tabbedSouth.setMnemonicAt(4, KeyEvent.VK_X);

			} else if (tipoPaciente.equalsIgnoreCase("A")) {
				labelNome.setText("Fantasia:");
				labelNome.setDisplayedMnemonic('f');

				d = new Dimension(462, 31);
				scrollObs.setPreferredSize(d);
				scrollObs.setMaximumSize(d);
				scrollObs.setMinimumSize(d);
				scrollObs.setSize(d);

				this.configPanelSuperiorAlimento();
				tabbedSouth.addTab("Contatos", getPanelContatosAlimento());
				tabbedSouth.addTab("Endereços", getPanelEnderecoAlimentos());
				tabbedSouth.addTab("Adicional", panelAdicionalAlimento = getPanelAdicionalAlimentos());
				tabbedSouth.addTab("Coletadores", getPanelColetadorAlimentos());
				tabbedSouth.addTab("Apoio", getPanelApoio());
				tabbedSouth.addTab("Contatos anteriores", getPanelContantesAnteriores());

				// The "A" layout gives mnemonics only to tabs 1, 2 and 4. Contatos, Coletadores
				// and Contatos anteriores have none.
				tabbedSouth.setMnemonicAt(1, KeyEvent.VK_D);
				tabbedSouth.setMnemonicAt(2, KeyEvent.VK_O);
				tabbedSouth.setMnemonicAt(4, KeyEvent.VK_X);
			}

			painelCentral.setBorder(ScreenUtil.criarBordaVazia());
			painelCentral.setLayout(new BorderLayout());
			painelCentral.add(panelSuperior, BorderLayout.NORTH);
			painelCentral.add(tabbedSouth, BorderLayout.CENTER);

			// Called after all panels and tabs exist, because it acts on fields placed in them.
			habilitaDUM();

			// primeiro controla os campos
			// atualiza a tela
			controlaCampos();
			// The filial code is filled only after controlaCampos has set the field states.
			textFilial.setText(getCodigoFilial());
		}
	}

}
