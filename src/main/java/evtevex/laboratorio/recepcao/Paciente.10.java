package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.cadastro.SenhaWeb;
import evtevex.laboratorio.recepcao.util.NacionalidadeEtniaIndigena;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.service.cadastro.EntidadeService;
import evtevex.util.CEP;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Patient registration form. jbInit wires every field, button, table and popup menu of the form to
 * its handler. Many lookups mark an unknown code by writing the text "Não cadastrado" into the
 * description field, and later checks compare against that exact text.
 */
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

	/**
	 * Evaluated once, when the class loads. It is passed to buscaDadosPaciente when the CNPJ check
	 * loads an already registered patient.
	 */
	private static final boolean ACESSO_LAB_APOIO = Acesso.getAcesso(Long.parseLong("0200300113")); // laboratório de apoio
	private ImageIcon fotoPaciente;

	private JPopupMenu menuFoto = new JPopupMenu();
	private JMenuItem menuAlteraFoto = new JMenuItem("Adicionar/Alterar imagem");
	private JMenuItem menuRemoveFoto = new JMenuItem("Remover imagem");
	LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);

	TTextField txtCodigo = new TTextField(12, 1);
	TTextField txtNome = new TTextField(80);
	JComboBox comboSexo = new JComboBox();
	TTextField txtDataNasc = new TTextField(10, 4);
	JButton bBuscaDataNasc = new JButton();
	TTextField txtIdade = new TTextField(3, 1);
    JComboBox<RacaCorPaciente> comboCor = new JComboBox<>(RacaCorPaciente.values());
    JButton buttonNacionalidade = new JButton("...");
	JTabbedPane tabbedSouth = new JTabbedPane();
	TTextField txtDUM = new TTextField(10, 4);
	JButton bBuscaDUM = new JButton();
	JComboBox comboIndicacao = new JComboBox();
	TTextField txtEmail = new TTextField(150, 17);
	TTextFieldCPF txtCPF = new TTextFieldCPF(14);
	TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);
	JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
	JButton buttonCarteira = new JButton("Carteira \u25BC");
	JPopupMenu menuCarteira = new JPopupMenu();
	JMenuItem itemImprimir = new JMenuItem("Imprimir");
	JButton buttonSenhaWeb = new JButton("Senha web");
	TTextField txtEndereco = new TTextField(80);
	TTextField txtNumero = new TTextField(15);
	TTextField txtComplemento = new TTextField(50);
	TTextField txtCodBairro = new TTextField(5);
	TTextField txtCEP = new TTextField(9, 9);
	JButton bBuscaCep = new JButton();
	JButton bBuscaBairro = new JButton();
	TTextField txtDescBairro = new TTextField();
	TTextField txtCodCidade = new TTextField(5, 1);
	JButton bBuscaCidade = new JButton();
	TTextField txtDescCidade = new TTextField();
	TTextField txtCodEmpresa = new TTextField(5, 1);
	JButton bBuscaEmpresa = new JButton();
	TTextField txtDescEmpresa = new TTextField();

	TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtCelularWhatsApp = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());

	JComboBox comboTipoLogradouro = new JComboBox(Tipos.arrayTiposLogradouro);
	JComboBox comboTipoLogradouroCobranca = new JComboBox(Tipos.arrayTiposLogradouro);
	TTextField txtEnderecoCob = new TTextField(80);
	TTextField txtNumeroCob = new TTextField(15);
	TTextField txtComplementoCob = new TTextField(50);
	TTextField txtCodBairroCob = new TTextField(5);
	TTextField txtCEPCob = new TTextField(9, 9);
	JButton bBuscaCepCob = new JButton();
	JButton bBuscaBairroCob = new JButton();
	TTextField txtDescBairroCob = new TTextField();
	TTextField txtCodCidadeCob = new TTextField(5, 1);
	JButton bBuscaCidadeCob = new JButton();
	TTextField txtDescCidadeCob = new TTextField();
	TTextFieldTelefone txtFoneContatoCob = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextField txtCodConvenio = new TTextField(5, 1);
	JButton bBuscaConvenio = new JButton();
	TTextField txtCartaoSus = new TTextField(15, 1);
	JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
	TTextField txtCodMedico = new TTextField(10);
	JButton bBuscaMedico = new JButton();
	TTextField txtDescMedico = new TTextField();
	JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);

	TTextField txtCodMedicamento = new TTextField(5, 1);
	JButton bBuscaMedicamento = new JButton();
	TTextField txtDescMedicamento = new TTextField();
	JButton bOKMedicamento = new JButton();
	TTextField txtDosagem = new TTextField(20);
	ModeloGridTable modeloMed = new ModeloGridTable(new String[] { "Código", "Medicamento", "Dosagem" });
	JTable tableMedicamento = new JTable(modeloMed);

	EntidadeBean dadosEntidade = null;

	/**
	 * Registers all listeners. It also adds the optional blank sex item and applies the sex and
	 * gender defaults. Call it once per form instance, or every handler gets attached twice.
	 */
	public void jbInit() throws Exception {

		// Leaving the indication combo for a component outside the mala-direta panel, when
		// tipoPaciente is "C", moves to tab 1. The focus request is deferred with invokeLater so
		// it runs after the tab change and the current focus transfer have finished.
		this.comboIndicacao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != checkMalaDireta.getParent() && tipoPaciente.equalsIgnoreCase("C")) {
						tabbedSouth.setSelectedIndex(1);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtEndereco.grabFocus();
							}
						});
					}
			}
		});

		// Same jump to the address tab as the indication combo, but it fires from the payer CPF
		// field and only when tipoPaciente is "V".
		this.textCpfPagador.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != checkMalaDireta.getParent() && tipoPaciente.equalsIgnoreCase("V")) {
						tabbedSouth.setSelectedIndex(1);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtEndereco.grabFocus();
							}
						});
					}
			}
		});

		// Leaving the contact phone for a component in another panel opens tab 2 and puts the
		// cursor on the convênio code.
		this.txtFoneContato.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != txtFoneContato.getParent()) {
					tabbedSouth.setSelectedIndex(2);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							txtCodConvenio.grabFocus();
						}
					});
				}
			}
		});

		// The parent compared here is the parent of txtFoneContato, not of this field.
		this.txtFoneContatoCob.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != txtFoneContato.getParent()) {
						tabbedSouth.setSelectedIndex(2);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtCodConvenio.grabFocus();
							}
						});
					}
			}
		});

		txtDataNasc.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				calculaIdade(e);
			}

		});

		// A disabled age field that still receives focus passes it on, so keyboard navigation does
		// not stop on it.
		this.txtIdade.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (txtIdade.isFocusOwner() && !txtIdade.isEnabled())
					txtIdade.transferFocus();
			}

			// Empty input and temporary focus loss (window switch, popup) are not validated.
			// Integer.parseInt expects the field to hold digits only.
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(txtIdade) || e.isTemporary())
					return;

				if (!isIdadeValida(Integer.parseInt(txtIdade.getText()))) {
					Funcoes.mensagem(Paciente.this, "A idade informada é inválida.", 2);
					txtIdade.selectAll();
					ScreenUtil.requisitarFoco(txtIdade);
					return;
				}
			}
		});

		// Adds or updates a medication row. Dosage is required only when the general parameter
		// demands it.
		this.bOKMedicamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ParametrosGerais.getObrigaDosagem() && Funcoes.textoVazio(txtDosagem.getText())) {
					Funcoes.mensagem(Paciente.this, "Dosagem não informada", 1);
					txtDosagem.grabFocus();
					return;
				}
				// A blank code or a code whose description is "Não cadastrado" adds nothing, but
				// focus still returns to the code field.
				if (!Funcoes.textoVazio(txtCodMedicamento.getText()) && !txtDescMedicamento.getText().equals("Não cadastrado")) {
					int localizado = modeloMed.localizar(0, txtCodMedicamento.getText());
					// Reads as localizado < 0 || (localizado == linhaAlteradaMedicamento), since
					// && binds first. A code is accepted when it is not in the grid, or when it
					// sits on the row being edited. Example: editing row 2 and the code is found
					// at row 2, so the row is overwritten. If it is found at row 0, nothing is
					// written and the inputs are still cleared.
					if (localizado < 0 || localizado > -1 && localizado == linhaAlteradaMedicamento) {
						if (linhaAlteradaMedicamento > -1) {
							modeloMed.setValueAt(txtCodMedicamento.getText(), linhaAlteradaMedicamento, 0);
							modeloMed.setValueAt(txtDescMedicamento.getText(), linhaAlteradaMedicamento, 1);
							modeloMed.setValueAt(txtDosagem.getText(), linhaAlteradaMedicamento, 2);
							// Ends edit mode, so the next OK appends a new row instead.
							linhaAlteradaMedicamento = -1;
						} else
							modeloMed.addLine(new String[] { txtCodMedicamento.getText(), txtDescMedicamento.getText(), txtDosagem.getText() });
					}
					txtCodMedicamento.clear();
					txtDescMedicamento.clear();
					txtDosagem.clear();
				}
				txtCodMedicamento.grabFocus();
			}
		});

		// Adds a contact, or replaces the entry with the same code. Only runs when the description
		// holds a looked-up name. That is also what lets textCodigoContato be parsed as an int.
		this.buttonOKContato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(labelDescricaoContato.getText()) && !labelDescricaoContato.getText().equals("Não cadastrado")) {
					int alterandoLinha = -1;
					contatoSelecionado = new ContatoAlimento();
					contatoSelecionado.setCodigo(Integer.parseInt(textCodigoContato.getText()));
					contatoSelecionado.setInserir(true);
					contatoSelecionado.setNome(labelDescricaoContato.getText());
					contatoSelecionado.setResponsavel(false);
					contatoSelecionado.setEndereco(((ObjetoComboEndereco) comboEnderecoContato.getSelectedItem()).getCodigo());
					boolean isExcluido = false;
					// The replacement entry keeps the responsável flag of the old one. It is
					// marked for update only when the old entry was loaded from the database, not
					// inserted in this session.
					for (int i = 0; i < contatos.size(); i++) {
						ContatoAlimento con = contatos.get(i);
						if (con.getCodigo() != contatoSelecionado.getCodigo())
							continue;
						isExcluido = con.isExcluir();
						if (!con.isInserir())
							contatoSelecionado.setAlterar(true);
						contatoSelecionado.setResponsavel(con.isResponsavel());
						contatos.set(i, contatoSelecionado);
						alterandoLinha = i;
						break;
					}
					// A code whose earlier entry was flagged for deletion has already been
					// replaced in the list (the new object is not flagged). It gets a fresh table
					// row instead of an update.
					if (alterandoLinha > -1 && !isExcluido) {
						modeloContatos.setValueAt(contatoSelecionado.getNome(), alterandoLinha, 1);
						modeloContatos.setValueAt(Tipos.tipoContatoEndereco(contatoSelecionado.getEndereco()),
								alterandoLinha, 2);
						modeloContatos.setValueAt(dadosEntidade, alterandoLinha, 4);
						tableContatos.setRowSelectionInterval(alterandoLinha, alterandoLinha);
					} else {
						if (!isExcluido) {
							contatos.add(contatoSelecionado);
						}
						modeloContatos.addLine(new Object[] { new Integer(contatoSelecionado.getCodigo()),
								contatoSelecionado.getNome(),
								Tipos.tipoContatoEndereco(contatoSelecionado.getEndereco()),
								new Boolean(false), dadosEntidade });
						tableContatos.setRowSelectionInterval(modeloContatos.getRowCount() - 1,
								modeloContatos.getRowCount() - 1);
					}
				}
				// Input fields are cleared in every case, including when nothing was added.
				contatoSelecionado = null;
				textCodigoContato.clear();
				labelDescricaoContato.setText("");
				ScreenUtil.requisitarFoco(textCodigoContato);

			}
		});

		// Delete asks for confirmation, and only a return of 0 goes on. Entries added in this
		// session are dropped from the list outright. Loaded entries are only flagged excluir, so
		// they remain in contatos but leave the table. Entries already flagged are skipped when
		// matching the code.
		this.tableContatos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableContatos.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (Funcoes.mensagem(Paciente.this, "Deseja excluir o registro selecionado?", 4) != 0)
						return;
					else {
						int cod = (Integer) tableContatos.getValueAt(tableContatos.getSelectedRow(), 0);
						for (int i = 0; i < contatos.size(); i++) {
							if (!contatos.get(i).isExcluir() && cod == contatos.get(i).getCodigo()) {
								if (contatos.get(i).isInserir())
									contatos.remove(i);
								else
									contatos.get(i).setExcluir(true);
								modeloContatos.removeLine(tableContatos.getSelectedRow());
								return;
							}
						}
						return;
					}
				}
				// Space opens the selected contact for editing, passing its index in contatos.
				if (tableContatos.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					int cod = (Integer) tableContatos.getValueAt(tableContatos.getSelectedRow(), 0);
					for (int i = 0; i < contatos.size(); i++) {
						if (cod == contatos.get(i).getCodigo()) {
							alteraContato(i);
							return;
						}
					}
				}
			}
		});

		// Edits in column 3, the Boolean set to false on new rows, are forwarded with the table
		// row used as the index into contatos.
		modeloContatos.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 3) {
					ContatoAlimento c = contatos.get(e.getFirstRow());
					if (c != null)
						modificarResponsavelContato(c, e.getFirstRow());
				}
			}
		});

		labelFoto.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The photo can only be changed in status 2 or 3. The right button opens the menu;
				// any other click goes straight to the file chooser.
				if ((getStatus() == 2 || getStatus() == 3) && e.getButton() == MouseEvent.BUTTON3) {
					menuFoto.show(labelFoto, e.getX(), e.getY());
				} else if (getStatus() == 2 || getStatus() == 3) {
					JFileChooser file = ComponenteFactory.novoJFileChooser();
					file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
					if (file.showOpenDialog(Paciente.this) == JFileChooser.APPROVE_OPTION)
						colocaFoto(file.getSelectedFile().getAbsolutePath());
				}
			}
		});

		this.menuRemoveFoto.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Clearing fotoPaciente together with the icon keeps the stored image and the
				// label in step.
				fotoPaciente = null;
				labelFoto.setBorder(new TitledBorder(""));
				labelFoto.setIcon(null);
				labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
			}

		});

		this.menuAlteraFoto.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JFileChooser file = ComponenteFactory.novoJFileChooser();
				file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
				if (file.showOpenDialog(Paciente.this) == JFileChooser.APPROVE_OPTION)
					colocaFoto(file.getSelectedFile().getAbsolutePath());
			}

		});
		
		// The menu item takes the button's size. getX/getY are relative to the button's parent, so
		// the menu is shown in that parent, just below the button.
		buttonCarteira.addActionListener(action -> {
			itemImprimir.setPreferredSize(new Dimension(buttonCarteira.getWidth(), buttonCarteira.getHeight()));
			menuCarteira.show(buttonCarteira.getParent(), buttonCarteira.getX(), buttonCarteira.getY() + buttonCarteira.getHeight());
		});

		// When novaInstancia returns null, no dialog is shown and the current password is only
		// displayed.
		this.buttonSenhaWeb.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String celularWhatsapp[] = {txtCelular.getText(), txtCelularWhatsApp.getText() };
				SenhaWeb senha = SenhaWeb.novaInstancia(getTopLevelAncestor(), getCodigoFilial(), txtCodigo.getText(), celularWhatsapp, 
				        Acesso.getAcesso(ACESSO_ENVIAR_EMAIL_SENHA_WEB), 
                        Acesso.getAcesso(ACESSO_ENVIAR_SMS_SENHA_WEB), 
                        Acesso.getAcesso(ACESSO_ENVIAR_WPP_SENHA_WEB), txtEmail.getText());
		        if (senha != null) {		            
		            senha.setSenha(senhaWeb);
		            senha.setVisible(true);		            
		            // senhaWeb takes the dialog's password only when Salvar was pressed. Sending
		            // by SMS or WhatsApp also adopts it, even without Salvar.
		            if (senha.getSalvarPressionado())
		                senhaWeb = senha.getSenha();
		            
		            enviarSMS(senha);
		            enviarWhatsapp(senha);
		            
		            senha = null;		       
		            // Reset only after both possible saves, which run with limparTela off.
		            limparTela = true;
		        } else {    
		            Funcoes.mensagem(getTopLevelAncestor(), "Senha web: " + senhaWeb, 3);
		        }
			}

            // Saves the record before the send is logged, so the stored password matches the one
            // sent.
            private void enviarSMS(SenhaWeb senha) {
                if (senha.isEnviarSms()) {
                    senhaWeb = senha.getSenha();
                    limparTela = false;
                    salvar();
                    senha.criarLogSms();
                }
            }

            private void enviarWhatsapp(SenhaWeb senha) {
                if (senha.isEnviarWhatsapp()) {
                    senhaWeb = senha.getSenha();
                    limparTela = false;
                    salvar();
                    senha.criarLogWhatsapp();
                }
            }
		});

		// The blank sex item has to be in the combo before the defaults are applied.
		if (ParametrosGerais.isSexoVazio())
			comboSexo.addItem("");
		setSexoPadrao(true);
		setGeneroPadrao(true);
		// Both selection and focus loss re-evaluate the DUM field, because selection events do not
		// fire when the value is unchanged.
		comboSexo.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				habilitaDUM();
			}
		});
		comboSexo.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				habilitaDUM();
			}
		});

		this.bBuscaDataNasc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDataNasc, bBuscaDataNasc, painelCentral, true);
				// After a date is picked, the age field may need to change state.
				habilitaIdade();
			}

		});

		this.bBuscaDUM.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDUM, bBuscaDUM, painelCentral, true);
			}

		});

		this.bBuscaBairro.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaBairro();
			}

		});

		this.bBuscaCep.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CEP.buscarCEP(comboTipoLogradouro, txtCEP, txtEndereco, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, Paciente.this);
				// The CEP result is copied to the billing address only while that address is still
				// blank.
				if (Funcoes.textoVazio(txtEnderecoCob.getText()))
					replicaDadosDoCEP();
			}

		});

		this.bBuscaCepCob.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CEP.buscarCEP(comboTipoLogradouroCobranca, txtCEPCob, txtEnderecoCob, txtCodCidadeCob, txtDescCidadeCob, txtCodBairroCob, txtDescBairroCob, Paciente.this);
			}

		});

		this.bBuscaCidade.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaCidade();
			}

		});

		this.bBuscaBairroCob.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaBairroCobranca();
			}

		});

		this.bBuscaCidadeCob.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaCidadeCobranca();
			}

		});

		this.bBuscaMedicamento.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaMedicamento();
			}

		});

		this.bBuscaConvenio.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaConvenio();
			}

		});

		this.bBuscaMedico.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaMedico();
			}

		});

		this.bBuscaEspecie.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaEspecie();
			}

		});

		this.bBuscaRaca.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaRaca();
			}

		});

		this.bBuscaEmpresa.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaEmpresa();
			}

		});
		
		this.buttonNacionalidade.addActionListener(new java.awt.event.ActionListener() {
			
		    @Override
			public void actionPerformed(ActionEvent e) {
				NacionalidadeEtniaIndigena nacionalidade = NacionalidadeEtniaIndigena.novaInstancia(getTopLevelAncestor(), (RacaCorPaciente) comboCor.getSelectedItem());
				nacionalidade.setCodNacionalidade(getCodNacionalidade());
				nacionalidade.setCodEtnia(getCodEtnia());
				nacionalidade.setVisible(true);
                if (nacionalidade.getOK()) {
                    setCodNacionalidade(nacionalidade.getCodNacionalidade());
                    setCodEtnia(nacionalidade.getCodEtnia());
                }
			}

		});

		this.txtNome.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Name search runs only when focus is not moving to a button (so Salvar and
				// Cancelar are not interrupted). It also requires the filial to be the default one
				// and the default filial type to be "C".
				if (!(e.getOppositeComponent() instanceof JButton) && 
					Variaveis.filialPadrao.equalsIgnoreCase(textFilial.getText()) && 
					Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
					buscaPacientePeloNome();
				}
			}

		});

		this.txtCPF.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				buscaPacientePeloCPF();
			}

		});
		
		this.txtCartaoSus.addFocusListener(new java.awt.event.FocusAdapter() {			
            public void focusLost(FocusEvent e) {
                // SUS card validation is skipped on temporary focus loss, on a blank field, and
                // when heading to Salvar or Cancelar.
                if (!e.isTemporary() && !Funcoes.textoVazio(txtCartaoSus.getText().trim()) && e.getOppositeComponent() != botaoSalvar && e.getOppositeComponent() != botaoCancelar)
                    validaCartaoSUS();
            }
        });
		
		this.txtCNPJ.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				Boolean isEdicao = false;				
                // Duplicate check runs only for a document accepted by checkDoc with type 7, and
                // only when the CPF search parameter is on. The text is escaped before being
                // placed in the SQL.
                if (!Funcoes.textoVazio(txtCNPJ.getText().trim()) && ValidaDoc.checkDoc(txtCNPJ.getText(), 7) && ParametrosGerais.getBuscaCPF()) {
                    try {
                        Statement st = Conexao.getStatement();
                        StringBuilder buf = new StringBuilder("select pac_codigo, pac_nome from paciente "); 
                        buf.append(" where fil_codigo=").append(getCodigoFilial());
						buf.append(" and pac_cnpj=").append(StringUtil.textoDBEscape(txtCNPJ.getText()));
                        ResultSet rs = null;
                        try {
                            rs = Conexao.executeQuery(st, buf.toString());
                            // In status 2 any match is a conflict. Otherwise a row with the form's
                            // own code is not. Thanks to short-circuiting, txtCodigo is parsed
                            // only outside status 2.
                            if (rs != null && rs.next() && (getStatus() == 2 || rs.getInt("pac_codigo") != Integer.parseInt(txtCodigo.getText()))) {
								int opcao = Funcoes.mensagem(Paciente.this, "Paciente já cadastrado com o código " + rs.getString("pac_codigo") + "\n" + "(" + rs.getString("pac_nome") + ")\nDeseja alterar o CNPJ digitado?\nClique [Sim] para alterar o CNPJ e clique [Não] para localizar o paciente já cadastrado", 4);
								// The typed CNPJ is cleared whatever the answer.
								txtCNPJ.clear();
								// Option 1 ("Não") replaces the form content with the existing
								// patient: fields are cleared first, then the found code is
								// loaded.
								if (opcao == 1) {
									limparCampos(isEdicao);
                                    txtCodigo.setText(rs.getString("pac_codigo"));
                                    buscaDadosPaciente(txtCodigo.getText(), ACESSO_LAB_APOIO, false);
								}
								ScreenUtil.requisitarFoco(txtCNPJ);
                            }
                        } finally {
                            if (rs != null)
                                rs.close();
                        }
                        Conexao.fecharStatement(st);
                    } catch (Exception ex) {
                        // The tag text identifies this handler in the error log.
                        ErrorLogger.mostraMensagem(Paciente.this, ex.getMessage(), ex.getStackTrace(), "Paciente: 2887");
                    }
                }
			}

		});

		this.txtCodBairro.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodBairro.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select bai_descricao from bairro where fil_codigo = ");
							buf.append(getCodigoFilial());
							// Bairro codes are matched case-insensitively.
							buf.append(" and upper(bai_codigo)=upper(").append(txtCodBairro.getTextDBEscape()).append(") ");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescBairro.setText(rs.getString("bai_descricao"));
							else
								txtDescBairro.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							// Any SQL failure returns the form to status 1 and re-applies the
							// field states.
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
							setStatus(1);
							controlaCampos();
						}
					}
				}
				// The main bairro is copied to billing only when billing has no code and the
				// lookup did not fail. An empty main code is copied too.
				if (!txtDescBairro.getText().equals("Não cadastrado") && txtCodBairroCob.getText().trim().length() <= 0) {
					txtCodBairroCob.setText(txtCodBairro.getText());
					txtDescBairroCob.setText(txtDescBairro.getText());
				}
			}

		});

		this.txtCodCidade.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodCidade.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select cid_nome, cid_uf from cidades where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and cid_codigo = ");
							// City codes are numeric and parsed before being placed in the SQL.
							buf.append(Integer.parseInt(txtCodCidade.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
							else
								txtDescCidade.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
							setStatus(1);
							controlaCampos();
						}
					}
				}
				// Same billing copy rule as the bairro.
				if (!txtDescCidade.getText().equals("Não cadastrado") && txtCodCidadeCob.getText().trim().length() <= 0) {
					txtCodCidadeCob.setText(txtCodCidade.getText());
					txtDescCidadeCob.setText(txtDescCidade.getText());
				}
			}

		});

		this.txtCodMedicamento.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodMedicamento.getText().trim().length() > 0) {
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(getCodigoFilial());
						buf.append(" and mto_codigo = ");
						buf.append(Integer.parseInt(txtCodMedicamento.getText().trim()));
						txtDescMedicamento.setText(DBUtil.getDescricao("select mto_descricao from medicamentos", buf.toString(), "mto_descricao"));
					} catch (SQLException sqlex) {
						Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
						setStatus(1);
						controlaCampos();
					}
				}
			}

		});

		this.txtCodConvenio.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodConvenio.getText()))
					buscaDadosConvenio();
			}

		});

		// The physician is resolved when leaving the UF combo, the last of the three keys.
		// Conselho and UF come from the combos; CRM is matched case-insensitively.
		this.comboMedico.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodMedico.getText())) {				
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(getCodigoFilial());
						buf.append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
						buf.append(" and upper(med_crm) = upper(").append(txtCodMedico.getTextDBEscape()).append(") ");
						buf.append(" and med_uf = ").append(StringUtil.textoDBEscape(comboMedico.getSelectedItem().toString()));
						txtDescMedico.setText(DBUtil.getDescricao("select med_nome from medico", buf.toString(), "med_nome"));
					} catch (SQLException sqlex) {
						Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
						setStatus(1);
						controlaCampos();
					}
				}
				// The two tests together reduce to "description is not Não cadastrado". An unknown
				// physician keeps focus on this tab; otherwise the medication tab opens.
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != comboMedico.getParent() &&
					(Funcoes.textoVazio(txtDescMedico.getText()) || !txtDescMedico.getText().equals("Não cadastrado"))) {
						tabbedSouth.setSelectedIndex(3);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtCodMedicamento.grabFocus();
							}
						});
					}
			}

		});

		this.txtCodBairroCob.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodBairroCob.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select bai_descricao from bairro where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and upper(bai_codigo) = upper(").append(txtCodBairroCob.getTextDBEscape()).append(") ");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescBairroCob.setText(rs.getString("bai_descricao"));
							else
								txtDescBairroCob.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}

		});

		this.txtCodCidadeCob.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodCidadeCob.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select cid_nome, cid_uf from cidades where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and cid_codigo = ");
							buf.append(Integer.parseInt(txtCodCidadeCob.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescCidadeCob.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
							else
								txtDescCidadeCob.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}

		});

		this.txtCodEspecie.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodEspecie.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select epc_descricao from especie where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and epc_codigo = ").append(Integer.parseInt(txtCodEspecie.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescEspecie.setText(rs.getString("epc_descricao"));
							else
								txtDescEspecie.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
							setStatus(1);
							controlaCampos();
						}
					}
				} else
					txtDescEspecie.setText("");
			}

		});

		this.txtCodRaca.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// A breed is only looked up under a known species. Without one, the breed code is
				// erased and focus goes back to the species field.
				if (txtCodRaca.getText().trim().length() > 0 && (txtCodEspecie.getText().trim().length() == 0 || txtDescEspecie.getText().equalsIgnoreCase("Não cadastrado"))) {
					Funcoes.mensagem(Paciente.this, "Selecione uma espécie antes de selecionar uma raça", 2);
					txtCodRaca.setText("");
					ScreenUtil.requisitarFoco(txtCodEspecie);
				} else if (txtCodRaca.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							// Breeds are keyed by species and breed code together.
							StringBuilder buf = new StringBuilder("select rac_descricao from raca where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and epc_codigo = ");
							buf.append(Integer.parseInt(txtCodEspecie.getText().trim()));
							buf.append(" and rac_codigo = ");
							buf.append(Integer.parseInt(txtCodRaca.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescRaca.setText(rs.getString("rac_descricao"));
							else
								txtDescRaca.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", 5);
							setStatus(1);
							controlaCampos();
						}
					}
				} else
					txtDescRaca.setText("");
			}

		});

		// Delete removes the selected medication row after confirmation (return 0). Space loads it
		// for editing.
		this.tableMedicamento.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableMedicamento.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (Funcoes.mensagem(Paciente.this, "Deseja excluir o registro selecionado?", 4) != 0)
						return;
					else
						modeloMed.removeLine(tableMedicamento.getSelectedRow());				
				} else if (tableMedicamento.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					alteraMedicamento(tableMedicamento.getSelectedRow());
				}
			}
		});

		// A double click also loads the row for editing.
		this.tableMedicamento.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (tableMedicamento.getSelectedRow() > -1 && e.getClickCount() == 2) {
					alteraMedicamento(tableMedicamento.getSelectedRow());
				}
			}
		});	
				
		this.txtCodEmpresa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty code clears the description without a lookup.
				if (txtCodEmpresa.getText().isEmpty()) { 
					txtDescEmpresa.clear();
					return;
				}
				
				EntidadeBean entidade = null;
				try {
					entidade = (EntidadeBean) new EntidadeService().get(textFilial.getText(), txtCodEmpresa.getText());
				} catch (Exception e1) {
					txtDescEmpresa.setText("Não cadastrado");
					return;
				}
				
				// Only entities of type "E" count as companies. A lookup failure or another type
				// shows "Não cadastrado". The caret goes to 0 so a long trade name shows from its
				// start.
				if (entidade != null && entidade.getTipo().equalsIgnoreCase("E")) {
					txtDescEmpresa.setText(entidade.getFantasia());
					txtDescEmpresa.setCaretPosition(0);
				} else {
					txtDescEmpresa.setText("Não cadastrado"); 
				}
			}
		});
		
		this.txtEndereco.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// The main address fills billing only while billing is blank, so billing edits are
				// never overwritten. The logradouro type is copied by index; both combos use the
				// same array.
				if (txtEnderecoCob.getText().trim().length() <= 0) {
					comboTipoLogradouroCobranca.setSelectedIndex(comboTipoLogradouro.getSelectedIndex());
					txtEnderecoCob.setText(txtEndereco.getText());
				}
			}

		});

		this.txtNumero.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtNumeroCob.getText().trim().length() <= 0)
					txtNumeroCob.setText(txtNumero.getText());
			}

		});

		this.txtComplemento.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtComplementoCob.getText().trim().length() <= 0)
					txtComplementoCob.setText(txtComplemento.getText());
			}

		});

		this.txtCEPCob.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					CEP.buscarCEP(comboTipoLogradouroCobranca, txtCEPCob, txtEnderecoCob, txtCodCidadeCob, txtDescCidadeCob, txtCodBairroCob, txtDescBairroCob, Paciente.this);
			}

		});

		this.txtCEPCob.addFocusListener(new java.awt.event.FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				// CEP validation runs only when focus moves within the same panel. Leaving for
				// another tab or panel skips it.
				if (!Funcoes.textoVazio(txtCEPCob) && e.getOppositeComponent() != null && 
					e.getOppositeComponent().getParent() == txtCEPCob.getParent()) {
					boolean validaCEP = CEP.cepValido(txtCEPCob);
					if (!validaCEP)
						ScreenUtil.requisitarFoco(txtCEPCob);
				}
			}
		});

		this.txtCEP.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					CEP.buscarCEP(comboTipoLogradouro, txtCEP, txtEndereco, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, Paciente.this);
			}

		});

		this.txtCEP.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCEP) && e.getOppositeComponent() != null && 
					e.getOppositeComponent().getParent() == txtCEP.getParent()) {
					// A valid main CEP is also copied to the billing fields.
					boolean validaCEP = CEP.cepValido(txtCEP);
					if (!validaCEP)
						ScreenUtil.requisitarFoco(txtCEP);
					else
						replicaDadosDoCEP();
				}
			}

		});

		this.bVisualizarExamesRealizados.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visualizarExamesRealizados();
			}
		});

		this.bRegistrarContato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				registrarContato();
			}
		});

		this.bVisualizarRegistroContato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				historicoContatoPaciente();
			}
		});

		this.bVisualizarEnvioEmailSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				historicoEnvioEmailSMS();
			}
		});

		this.bVisualizarTermoConsentimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				termoConsentimento();
			}
		});
	}
	
}
