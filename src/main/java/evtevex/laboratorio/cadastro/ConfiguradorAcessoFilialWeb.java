/*
 * A Swing dialog that edits a branch's list of web-result access users (phone, name, CPF,
 * password, blocked state) in a table, and can send a selected user's password by SMS or WhatsApp.
 * Callers create it through novaInstancia and seed it with setUsarFilialPrincipal, setUsuarios and
 * optionally setUsuariosTemporario. After OK they read getUsuarios and isUsarFilialPrincipal. The
 * table model is the working copy: adding, blocking and sending all read and write its rows, and
 * acaoOk turns the rows back into FilialAcessoROLVO objects. The "use main branch" checkbox parks
 * the rows in usuariosTemp and empties the table, then restores them when it is unticked.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.TPasswordField;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.JOptionPane;

/**
 * Only acaoOk is overridden from the OK/Cancel base dialog, and it always returns true, so no
 * check in this class can veto OK.
 */
public class ConfiguradorAcessoFilialWeb extends AbstractDialogoOKCancelar {

	private final TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private final TTextField txtNome = new TTextField(100);
	private final TTextFieldCPF txtCPF = new TTextFieldCPF(14);
	private final TPasswordField txtSenha = new TPasswordField(12);
	private final JButton buttonAdicionar = new JButton("OK");
	private final JButton buttonBloquear = new JButton("Bloquear");
	private final JButton buttonEnviar = new JButton("Enviar \u25BC");
	private final JCheckBox checkUsarFilialPrincipal = new JCheckBox("Usar acessos da filial principal");
	/**
	 * Each model row carries eight values, although only five headers are declared: 0 phone, 1
	 * name, 2 CPF, 3 password, 4 blocked flag, 5 block date, 6 a flag set true only for rows typed
	 * into this dialog, and 7 the record situation code. Every reader below relies on these
	 * indexes.
	 */
	private ModeloGridTable modeloUsuarios = null;
	private JTable tableUsuarios;
	private DefaultTableModel tableModel; 
	/**
	 * The caller reads this result list after OK. setUsuarios replaces it with the caller's own
	 * list reference, so acaoOk's clear and refill then act on that same list object.
	 */
	private ArrayList<FilialAcessoROLVO> usuarios = new ArrayList<FilialAcessoROLVO>();
	/**
	 * Holds a snapshot of the rows taken when the main-branch checkbox is ticked, and refills the
	 * table when it is unticked. A caller may preload it so that unticking restores a known list.
	 */
	private ArrayList<FilialAcessoROLVO> usuariosTemp = new ArrayList<FilialAcessoROLVO>(); 
	/**
	 * The branch identifier is passed to the SMS and WhatsApp helpers, both to check whether
	 * sending is enabled and in each send call.
	 */
	private String filial = "";
	
	/**
	 * Picks the constructor that matches the parent window type. Any other parent, including null,
	 * yields null, so callers must check the result.
	 */
	public static ConfiguradorAcessoFilialWeb novaInstancia(Object pai, String filial) {
		if (pai instanceof Frame)
			return new ConfiguradorAcessoFilialWeb((Frame)pai, "Configurando acesso aos resultados para filial", filial);
		if (pai instanceof Dialog)
			return new ConfiguradorAcessoFilialWeb((Dialog)pai, "Configurando acesso aos resultados para filial", filial);
		return null;
	}
	
	public ConfiguradorAcessoFilialWeb(Dialog pai, String titulo, String filial) {
		super(pai, titulo);
		// filial must be set before montarTela, because montarTela ends by querying this branch's
		// send settings.
		this.filial = filial;
		montarTela(pai);
	}

	public ConfiguradorAcessoFilialWeb(Frame pai, String titulo, String filial) {
		super(pai, titulo);
		this.filial = filial;
		montarTela(pai);
	}
	
	private void montarTela(Component pai) {
		JPanel panelDados = new JPanel(new GridBagLayout());
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(panelDados, BorderLayout.CENTER);
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		
		final int preferredSizeHeight = 20; 
		
		txtCelular.setPreferredSize(new Dimension(110, preferredSizeHeight));
		txtCelular.setMinimumSize(new Dimension(110, preferredSizeHeight));

		txtNome.setPreferredSize(new Dimension(200, preferredSizeHeight));
		txtNome.setMinimumSize(new Dimension(200, preferredSizeHeight));
		
		txtCPF.setPreferredSize(new Dimension(110, preferredSizeHeight));
		txtCPF.setMinimumSize(new Dimension(110, preferredSizeHeight));
		
		txtSenha.setPreferredSize(new Dimension(100, preferredSizeHeight));
		txtSenha.setMinimumSize(new Dimension(100, preferredSizeHeight));
		
		buttonAdicionar.setPreferredSize(new Dimension(60, preferredSizeHeight));
		buttonAdicionar.setMinimumSize(new Dimension(60, preferredSizeHeight));
		
		// Row 0 holds the four captions. Only the Nome column gets weightx 1, so it alone widens
		// when the dialog is resized.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		Insets insets = gc.insets;
		gc.insets.top = 5;		
		panelDados.add(new JLabel("Celular"), gc);
		
		gc.gridx++;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panelDados.add(new JLabel("Nome"), gc);
		
		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		panelDados.add(new JLabel("CPF"), gc);
		
		gc.gridx++;
		panelDados.add(new JLabel("Senha"), gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		gc.insets = insets;
		gc.fill = GridBagConstraints.NONE;
		panelDados.add(txtCelular, gc);
		
		gc.gridx++;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panelDados.add(txtNome, gc);
		
		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		panelDados.add(txtCPF, gc);
		
		gc.gridx++;
		panelDados.add(txtSenha, gc);
		
		// The add button sits in a fifth column of the field row with no caption above it, pushed
		// to the right edge.
		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		panelDados.add(buttonAdicionar, gc);
		
		// inserirUsuario replaces an empty password with a generated one.
		txtSenha.setToolTipText("Valor vazio para gerar senha automática");
		
		modeloUsuarios = new ModeloGridTable(new String[] {
				"Celular", 
				"Nome", 
				"CPF", 
				"Senha", 
				"Bloq"
		});
		
		tableUsuarios = new JTable(modeloUsuarios);
		modeloUsuarios.setColumnSize(new int[] {100, 0, 100, 90, 40}, tableUsuarios);
		JScrollPane tableScrollPane = new JScrollPane(tableUsuarios);
		
		// The table takes the third grid row, spans all remaining columns and gets all the
		// vertical weight, so it absorbs any extra height.
		gc.gridx = 0;
		gc.gridy++;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		panelDados.add(tableScrollPane, gc);
		
		getPanelBotoesEsquerda().add(buttonBloquear);
		getPanelBotoesEsquerda().add(buttonEnviar);
		getPanelBotoesEsquerda().add(checkUsarFilialPrincipal);
		
		// One renderer instance serves both the Senha and Bloq columns.
		RendererTabelaAcessos render = new RendererTabelaAcessos();
		tableUsuarios.getColumnModel().getColumn(4).setCellRenderer(render);
		tableUsuarios.getColumnModel().getColumn(3).setCellRenderer(render);
		
		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtCelular);
		ComponenteUtils.novaMascaraCPF("###.###.###-##", new TTextFieldCPF[] { txtCPF });
		
		setResizable(true);
		setModal(true);
		setSize(new Dimension(700, 450));
		setLocationRelativeTo(pai);
		
		// Ticking copies every row into usuariosTemp, using the same conversion as acaoOk, and
		// then empties the table. Unticking rebuilds rows from usuariosTemp only when it is
		// non-empty; otherwise the table stays empty. Restored rows get false in column 6, so a
		// row typed before ticking comes back without its typed-here mark.
		checkUsarFilialPrincipal.addActionListener(e -> {
			if (checkUsarFilialPrincipal.isSelected()) {
				usuariosTemp.clear();
				FilialVO filialVO = new FilialVO();
				// A non-numeric Variaveis.filialPadrao makes parseInt throw here, before any row
				// is copied.
				filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				for (int i=0; i<modeloUsuarios.getRowCount(); i++) {
					FilialAcessoROLVO vo = new FilialAcessoROLVO();
					vo.setFilial(filialVO); 
					vo.setCelular(modeloUsuarios.getValueAt(i, 0).toString());
					vo.setNome(modeloUsuarios.getValueAt(i, 1).toString());
					vo.setCpf(modeloUsuarios.getValueAt(i, 2).toString());
					vo.setSenhaWeb(modeloUsuarios.getValueAt(i, 3).toString());
					vo.setBloqueado(modeloUsuarios.getValueAt(i, 4)!=null && (Boolean)modeloUsuarios.getValueAt(i, 4)); 
					vo.setDataBloqueado((modeloUsuarios.getValueAt(i, 5)!=null ? (java.util.Date)modeloUsuarios.getValueAt(i, 5): null));
					// A missing situation code becomes 1. A stored code must parse as an integer,
					// or parseInt throws.
					vo.setSituacaoRegistro((modeloUsuarios.getValueAt(i, 7)!=null ? Integer.parseInt(modeloUsuarios.getValueAt(i, 7).toString()) : 1));
		
					usuariosTemp.add(vo);
				}
				modeloUsuarios.clear();
			}else {
				if (!usuariosTemp.isEmpty()) {
					modeloUsuarios.clear();
					for (FilialAcessoROLVO vo : usuariosTemp) {
						modeloUsuarios.addLine(new Object[] {vo.getCelular(), vo.getNome(), vo.getCpf(), vo.getSenhaWeb(), vo.isBloqueado(), vo.getDataBloqueado(), false, vo.getSituacaoRegistro()});
					}
				}
			}
			
			// Adding users is allowed only while the table holds this branch's own list.
			buttonAdicionar.setEnabled(!checkUsarFilialPrincipal.isSelected());
		});
		
		buttonAdicionar.addActionListener(e -> {
			// Any empty required field only returns focus to the phone field and shows no message.
			// The password may stay empty.
			if (Funcoes.textoVazio(txtCelular.getText()) || Funcoes.textoVazio(txtNome.getText()) || Funcoes.textoVazio(txtCPF.getText())) {
				txtCelular.grabFocus();
				return;
			}
			// A CPF rejected by ValidaDoc.checkDoc stops the add with an error message and focus
			// on the CPF field.
			if (!ValidaDoc.checkDoc(txtCPF.getText(), 0x8)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Campo CPF inválido", Funcoes.MENSAGEM_ERRO);
				txtCPF.grabFocus();
				return;
			}
			
			int linha = -1;
			// The first row whose phone or CPF equals the typed text exactly counts as a
			// duplicate. That row is selected and scrolled into view instead of a second row being
			// added.
			for (int i=0; i<modeloUsuarios.getRowCount(); i++) {
				// verifica se já existe celular ou CPF inserido 
				if (modeloUsuarios.getValueAt(i, 0).equals(txtCelular.getText()) || modeloUsuarios.getValueAt(i, 2).equals(txtCPF.getText())) {
					linha = i;
					break;
				}
			}
			
			if (linha < 0) {
				inserirUsuario();
			} else {
				tableUsuarios.setRowSelectionInterval(linha, linha);
				tableScrollPane.scrollRectToVisible(tableUsuarios.getCellRect(linha, 0, true));
			}
			txtCelular.grabFocus();
		});
		
		// Toggles the selected row's block. Unblocking clears the date, while blocking asks for
		// confirmation first and stamps the current time. In both directions a situation code of
		// null or 1 becomes 3, and any other code is kept. For example, a loaded row with code 1
		// ends at 3 when blocked, but a row added here keeps its 2.
		buttonBloquear.addActionListener(e -> {
			if(tableUsuarios.getSelectedRow() > -1) {
				if(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4)!= null && (boolean)modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4)) {
					modeloUsuarios.setValueAt(false, tableUsuarios.getSelectedRow(), 4);
					modeloUsuarios.setValueAt(null, tableUsuarios.getSelectedRow(), 5);
					if(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 7) == null || 
							1 == Integer.parseInt(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 7).toString())) {
						modeloUsuarios.setValueAt(3, tableUsuarios.getSelectedRow(), 7);
					}
				}else {
					int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja bloquear o usuário selecionado?", Funcoes.MENSAGEM_PERGUNTA);
		    		if (resp == JOptionPane.YES_OPTION) {
		    			modeloUsuarios.setValueAt(true, tableUsuarios.getSelectedRow(), 4);
						modeloUsuarios.setValueAt(new java.util.Date(), tableUsuarios.getSelectedRow(), 5);
						if(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 7) == null || 
								1 == Integer.parseInt(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 7).toString())) {
							modeloUsuarios.setValueAt(3, tableUsuarios.getSelectedRow(), 7);
						}
		    		}
				}
				// Refreshes the label even when the user declined to block, in which case it stays
				// the same.
				alterarBotaoBloquear(tableUsuarios.getSelectedRow());
			}
		});
		
		// Keeps the button label in step with the newly selected row. An empty selection leaves
		// the label as it was.
		tableUsuarios.getSelectionModel().addListSelectionListener(e -> {
			if (tableUsuarios.getSelectedRow() > -1) {
				alterarBotaoBloquear(tableUsuarios.getSelectedRow());
			}
		});
		
		configurarMenuEnviarSenhaWeb();
	}

	/**
	 * Builds the popup behind the Enviar button and uses the branch settings to decide which
	 * channels appear.
	 */
	private void configurarMenuEnviarSenhaWeb() {
		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem itemEnviarSMS = new JMenuItem("Enviar SMS");
		final JMenuItem itemEnviarWhatsapp = new JMenuItem("Enviar WhatsApp");
		
		menu.add(itemEnviarSMS);
		menu.add(itemEnviarWhatsapp);
		
		// The popup opens just below the button only when a row is selected, with both items
		// disabled for a blocked user.
		buttonEnviar.addActionListener(e -> {
			if(tableUsuarios.getSelectedRow() > -1) {
				boolean bloqueado = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4)!= null && (boolean)modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4);
				itemEnviarSMS.setEnabled(!bloqueado);
				itemEnviarWhatsapp.setEnabled(!bloqueado);
				menu.show(buttonEnviar.getParent(), buttonEnviar.getX(), buttonEnviar.getY() + buttonEnviar.getHeight());
			}
		});
		
		boolean enviarSMS = false;
		boolean enviarWhatsapp = false;
		// One statement serves both lookups and is closed in finally. If a lookup throws, the
		// error is shown and the visibility changes in the try are skipped. A channel whose flag
		// is still false then gets no listener below.
		Statement st = Conexao.getStatement();
		try {
			enviarSMS = SMSUtil.isFilialEnviarSMSSenhaWeb(filial, st, false);
			enviarWhatsapp = WhatsAppUtil.isFilialEnviarWhatsappSenhaWeb(filial, st, false);
			
			buttonEnviar.setVisible(enviarSMS || enviarWhatsapp);
			itemEnviarSMS.setVisible(enviarSMS);
			itemEnviarWhatsapp.setVisible(enviarWhatsapp);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
				"Erro ao verificar envio de SMS/Whatsapp para a filial",
				e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}

		// Listeners are attached only for enabled channels, so clicking an item for a disabled
		// channel does nothing.
		if (enviarSMS) {
			itemEnviarSMS.addActionListener(e -> {
				if(tableUsuarios.getSelectedRow() > -1) {
					enviarSMS(tableUsuarios.getSelectedRow());
				}
			});
		}
		
		if (enviarWhatsapp) {
			itemEnviarWhatsapp.addActionListener(e -> {
				if(tableUsuarios.getSelectedRow() > -1) {
					enviarWhatsapp(tableUsuarios.getSelectedRow());
				}
			});
		}
	}
	
	/**
	 * Checks linha against the row count, but then reads the values from the current table
	 * selection, which is what the menu listener passes in as linha.
	 */
	private void enviarSMS(int linha) {
		if (linha < 0 || modeloUsuarios.getRowCount() <= linha) {
			return;
		}
		
		// Rows typed in this dialog carry true in column 6 and are refused with a request to save
		// first. Rows loaded through setUsuarios or a checkbox restore carry false and can be
		// sent.
		if(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 6)!= null && 
			(boolean)modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 6)) {
			
			Funcoes.mensagem(
				Laboratorio.getInstancia(),
				"Para enviar o SMS é necessário salvar os dados",
				Funcoes.MENSAGEM_ERRO
			);
			
			return;
		}
		
		final String celular = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 0).toString();
		final String senha = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 3).toString();
		final String nome = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 1).toString();
		final String cpf = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 2).toString();
		final boolean bloqueado = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4)!= null && 
			(boolean)modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4);
		
		// Repeats the blocked test that the menu performs, so this method refuses blocked users on
		// its own.
		if(bloqueado) {
			Funcoes.mensagem(
				Laboratorio.getInstancia(),
				"Não é possível enviar SMS para usuário bloqueado",
				Funcoes.MENSAGEM_ERRO
			);
			return;
		}
		
		// The splash stays up during the send and is removed in finally on every path, including
		// the early return from the catch.
		final SplashMensagem splash = SplashMensagem.getInstancia(this);
		splash.mostrar("Enviando SMS");
		
		Statement st = Conexao.getStatement();
		try {
			// The helper's boolean only chooses which message is shown. Conexao.arquivaSQL runs
			// after it returns, whether or not it reported success.
			boolean enviada = SMSUtil.criaLogSmsSenhawebSemPacienteSemCommit(
				filial,
				celular,
				nome,
				cpf,
				senha,
				st,
				ParametrosGerais.getTipoIntegracao()
			);
			
			Conexao.arquivaSQL();
			
			if (enviada) {
				Funcoes.mensagem(
					Laboratorio.getInstancia(),
					"Mensagem enviado com sucesso para o celular: " + celular,
					Funcoes.MENSAGEM_INFORMACAO
				);
			} else {
				Funcoes.mensagem(
					Laboratorio.getInstancia(),
					"Não foi possível enviar mensagem para o celular: " + celular,
					Funcoes.MENSAGEM_ERRO
				);
			}
		} catch (Exception e) {
			// On any exception Conexao.anulaSQL runs instead of arquivaSQL. A failure there is
			// swallowed so that the error dialog still appears.
			try {Conexao.anulaSQL();} 
				catch (SQLException e1) {/* empty */}
			
			ErrorLogger.mostraMensagem(
				Laboratorio.getInstancia(),
				"Ocorreu uma situação inesperada ao enviar SMS para o celular: " + celular,
				e.getStackTrace());
			
			return;
		} finally {
			Conexao.fecharStatement(st);
			splash.apagar();
		}
	}

	/**
	 * Follows the same steps as enviarSMS with the WhatsApp helper and messages; keep the two in
	 * step when changing either one.
	 */
	private void enviarWhatsapp(int linha) {
		if (linha < 0 || modeloUsuarios.getRowCount() <= linha) {
			return;
		}
		
		if(modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 6)!= null && 
			(boolean)modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 6)) {
			
			Funcoes.mensagem(
				Laboratorio.getInstancia(),
				"Para enviar o Whatsapp é necessário salvar os dados",
				Funcoes.MENSAGEM_ERRO
			);
			
			return;
		}
		
		final String celular = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 0).toString();
		final String senha = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 3).toString();
		final String nome = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 1).toString();
		final String cpf = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 2).toString();
		final boolean bloqueado = modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4)!= null && 
			(boolean)modeloUsuarios.getValueAt(tableUsuarios.getSelectedRow(), 4);
		
		if(bloqueado) {
			Funcoes.mensagem(
				Laboratorio.getInstancia(),
				"Não é possível enviar Whatsapp para usuário bloqueado",
				Funcoes.MENSAGEM_ERRO
			);
			return;
		}
		
		final SplashMensagem splash = SplashMensagem.getInstancia(this);
		splash.mostrar("Enviando Whatsapp");
		
		Statement st = Conexao.getStatement();
		try {
			boolean enviada = WhatsAppUtil.criaLogWhatsappSenhawebSemPacienteSemCommit(
				filial,
				celular,
				nome,
				cpf,
				senha,
				st,
				ParametrosGerais.getTipoIntegracao()
			);
			
			Conexao.arquivaSQL();
			
			if (enviada) {
				Funcoes.mensagem(
					Laboratorio.getInstancia(),
					"Mensagem enviado com sucesso para o celular: " + celular,
					Funcoes.MENSAGEM_INFORMACAO
				);
			} else {
				Funcoes.mensagem(
					Laboratorio.getInstancia(),
					"Não foi possível enviar mensagem para o celular: " + celular,
					Funcoes.MENSAGEM_ERRO
				);
			}
		} catch (Exception e) {
			try {Conexao.anulaSQL();} 
				catch (SQLException e1) {/* empty */}
			
			ErrorLogger.mostraMensagem(
				Laboratorio.getInstancia(),
				"Ocorreu uma situação inesperada ao enviar Whatsapp para o celular: " + celular,
				e.getStackTrace());
			
			return;
		} finally {
			Conexao.fecharStatement(st);
			splash.apagar();
		}
	}
	
	/**
	 * The label follows column 4 of the given row, where null counts as not blocked. An
	 * out-of-range row leaves the label unchanged.
	 */
	private void alterarBotaoBloquear(int linha) {
		if (linha < 0 || modeloUsuarios.getRowCount() <= linha) {
			return;
		}
		
		if(modeloUsuarios.getValueAt(linha, 4) != null && (boolean)modeloUsuarios.getValueAt(linha, 4)){
			buttonBloquear.setText("Desbloquear");
		}else {
			buttonBloquear.setText("Bloquear");
		}
	}

	/**
	 * Runs only after the add validation and duplicate check pass. An empty password field gets a
	 * password from Funcoes.gerarSenhaWeb. The new row is unblocked and undated, has true in
	 * column 6 and gets situation code 2. The four entry fields are then emptied for the next
	 * entry.
	 */
	private void inserirUsuario() {
		String senha = String.valueOf(txtSenha.getPassword());
		if(Funcoes.textoVazio(senha)) senha = Funcoes.gerarSenhaWeb();
		
		modeloUsuarios.addLine(new Object[] {
				txtCelular.getText(), 
				txtNome.getText(), 
				txtCPF.getText(), 
				senha, 
				false, 
				null, 
				true, 
				2
		});
		
		txtCelular.clear();
		txtNome.clear();
		txtCPF.clear();
		txtSenha.setText("");
	}

	/**
	 * Rebuilds usuarios from scratch: it is cleared first and filled only when the table has rows
	 * and the checkbox is off, so with the checkbox on the caller receives an empty list. Each
	 * entry gets a FilialVO whose code is parsed from Variaveis.filialPadrao. The null and parse
	 * rules match the checkbox snapshot.
	 */
	@Override
	protected boolean acaoOk() {
		usuarios.clear();
		if (tableUsuarios.getRowCount() > 0 && !checkUsarFilialPrincipal.isSelected()) {
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			
			for (int i=0; i<modeloUsuarios.getRowCount(); i++) {
				FilialAcessoROLVO vo = new FilialAcessoROLVO();
				vo.setFilial(filialVO); 
				vo.setCelular(modeloUsuarios.getValueAt(i, 0).toString());
				vo.setNome(modeloUsuarios.getValueAt(i, 1).toString());
				vo.setCpf(modeloUsuarios.getValueAt(i, 2).toString());
				vo.setSenhaWeb(modeloUsuarios.getValueAt(i, 3).toString());
				vo.setBloqueado(modeloUsuarios.getValueAt(i, 4)!=null && (Boolean)modeloUsuarios.getValueAt(i, 4)); 
				vo.setDataBloqueado((modeloUsuarios.getValueAt(i, 5)!=null ? (java.util.Date)modeloUsuarios.getValueAt(i, 5): null));
				vo.setSituacaoRegistro((modeloUsuarios.getValueAt(i, 7)!=null ? Integer.parseInt(modeloUsuarios.getValueAt(i, 7).toString()) : 1));
	
				usuarios.add(vo);
			}
		}
		
		return true;
	}
	
	/**
	 * Sets the checkbox without firing its action listener, so nothing is copied into
	 * usuariosTemp. Turning it on empties both the table and usuarios. Call this before
	 * setUsuarios, because setUsuarios loads no rows while the checkbox is on.
	 */
	public void setUsarFilialPrincipal(boolean usarFilialPrincipal) {
		checkUsarFilialPrincipal.setSelected(usarFilialPrincipal);
		buttonAdicionar.setEnabled(!usarFilialPrincipal);
		if (usarFilialPrincipal) {
			modeloUsuarios.clear();
			usuarios.clear();
		}
	}
	
	/**
	 * Loaded rows get false in column 6, so they can be sent right away. A null list is stored as
	 * null and leaves the table empty.
	 */
	public void setUsuarios(ArrayList<FilialAcessoROLVO> usuarios) {
		this.usuarios = usuarios;
		modeloUsuarios.clear();
		if (usuarios != null && !usuarios.isEmpty() && !checkUsarFilialPrincipal.isSelected()) {
			for (FilialAcessoROLVO vo : usuarios) {
				modeloUsuarios.addLine(new Object[] {vo.getCelular(), vo.getNome(), vo.getCpf(), vo.getSenhaWeb(), 
						vo.isBloqueado(), vo.getDataBloqueado(), false, vo.getSituacaoRegistro()});
			}
		}
	}
	
	public boolean isUsarFilialPrincipal() {
		return checkUsarFilialPrincipal.isSelected();
	}
	
	public ArrayList<FilialAcessoROLVO> getUsuarios() {
		return usuarios;
	}
	
	/**
	 * Returns the live snapshot list, which the checkbox listener clears and refills each time it
	 * is ticked.
	 */
	public ArrayList<FilialAcessoROLVO> getUsuariosTemporario() {
		return usuariosTemp;
	}
	
	/**
	 * The given list becomes the one that the checkbox listener clears, refills and restores from.
	 */
	public void setUsuariosTemporario(ArrayList<FilialAcessoROLVO> usuariosTemp) {
		this.usuariosTemp = usuariosTemp;
	}

}
