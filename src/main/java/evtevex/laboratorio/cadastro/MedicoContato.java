/*
 * Modal dialog for editing a doctor's contacts, shown in a four-column table of code, name, e-mail
 * and send flag. The constructors copy the caller's current contacts and its pending new, altered
 * and removed lists into the dialog's own lists, then fill the table. Adding, editing by
 * double-click or space, deleting with the delete key and ticking the send checkbox change the
 * table and record entries in those lists. The shared field linha holds the row being worked on.
 * When the save OK button is pressed, salvar rebuilds the full and new lists from the table, and
 * the caller reads isOK and the getters after the modal dialog closes.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.DisposeListener;
import evtevex.model.vo.cadastro.MedicoContatoVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class MedicoContato extends JDialog implements DisposeListener, ActionListener {
	/**
	 * Column indexes of the table model. The code column holds an Integer for stored contacts and
	 * null for rows added here, which is how contemCodigo tells them apart.
	 */
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_NOME = 1;
	private final int COLUNA_EMAIL = 2;
	private final int COLUNA_SELECIONADO = 3;
	
	/**
	 * Picks the constructor by owner type: a Frame owner goes to the Frame constructor and a
	 * Dialog owner is passed as a JDialog. Any other owner, such as a plain panel, gets null, so
	 * callers must check the result.
	 */
	public static MedicoContato novaInstancia(Component owner, ArrayList<MedicoContatoVO> contatos, 
			ArrayList<MedicoContatoVO> contatosAlterados,
			ArrayList<MedicoContatoVO> contatosNovos,
			ArrayList<MedicoContatoVO> contatosRemovidos) {
		if (owner instanceof Frame) {
			return new MedicoContato((Frame) owner, contatos, contatosAlterados, contatosNovos, contatosRemovidos);
		} else if (owner instanceof Dialog) {
			return new MedicoContato((JDialog) owner, contatos, contatosAlterados, contatosNovos, contatosRemovidos);
		}
		return null;
	}
	
	private JLabel labelNome = new JLabel("Nome:");
	private JLabel labelEmail = new JLabel("E-mail:");
	
	private TTextField txtNome = new TTextField(80);
	private TTextField txtEmail = new TTextField(100, TTextField.EMAIL);
	
	private JPanel panelCampos = new JPanel(new GridBagLayout());
	private JPanel panelTable = new JPanel(new BorderLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	/**
	 * buttonOkAdd adds or updates the row typed into the fields, while buttonOkSalvar closes the
	 * dialog and publishes the table contents, even though both read OK.
	 */
	private JButton buttonOkAdd = ComponenteFactory.novoJButton("OK", this);	
	private JButton buttonOkSalvar = ComponenteFactory.novoJButton("OK", 'O', null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', null);
	
	/**
	 * Working lists that the getters return directly. The caller's own list objects are not
	 * changed by adds or removes made here.
	 */
	private ArrayList<MedicoContatoVO> listaContatos = new ArrayList<MedicoContatoVO>();
	private ArrayList<MedicoContatoVO> listaContatosNovos = new ArrayList<MedicoContatoVO>();
	private ArrayList<MedicoContatoVO> listaContatosAlterados = new ArrayList<MedicoContatoVO>();
	private ArrayList<MedicoContatoVO> listaContatosRemovidos = new ArrayList<MedicoContatoVO>();
	
	/**
	 * ok becomes true only through the save button. linha is -1 when no row is pending; otherwise
	 * it is the row that an edit, removal or checkbox change applies to, and each of those
	 * operations resets it to -1.
	 */
	private boolean ok = false;
	private int linha = -1;
	
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"", "Nome", "Email", "Enviar"}) {
		// Reporting column 3 as Boolean makes the table draw and edit it as a checkbox.
		public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == COLUNA_SELECIONADO) {
              return Boolean.class;
            }

            return super.getColumnClass(columnIndex);
        }


        public boolean isCellEditable(int row, int columnIndex) {

            // Editing the "Enviar" checkbox registers the row as altered
            if (columnIndex == COLUNA_SELECIONADO) {
            	// This runs before the new checkbox value is stored, so adicionaListaAlterados
            	// records the inverted current value. For example, a row showing false is queued
            	// as altered with send true. Only rows with a code are queued, and linha ends at
            	// -1 either way.
            	linha = row;
            	adicionaListaAlterados();
            	return true;
            }
            return false;
        }	
	};
	private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);
	
	/**
	 * Each passed list is copied before the screen is built, so later changes go only to the
	 * dialog's lists.
	 */
	public MedicoContato(Frame owner, ArrayList<MedicoContatoVO> contatos, 
			ArrayList<MedicoContatoVO> contatosAlterados,
			ArrayList<MedicoContatoVO> contatosNovos,
			ArrayList<MedicoContatoVO> contatosRemovidos) {
		super(owner);
		this.listaContatosAlterados.addAll(contatosAlterados);
		this.listaContatosNovos.addAll(contatosNovos);
		this.listaContatosRemovidos.addAll(contatosRemovidos);
		this.listaContatos.addAll(contatos); 
		montaTela(contatos);
	}
	
	public MedicoContato(JDialog owner, ArrayList<MedicoContatoVO> contatos, 
			ArrayList<MedicoContatoVO> contatosAlterados,
			ArrayList<MedicoContatoVO> contatosNovos,
			ArrayList<MedicoContatoVO> contatosRemovidos) {
		super(owner);
		this.listaContatosAlterados.addAll(contatosAlterados);
		this.listaContatosNovos.addAll(contatosNovos);
		this.listaContatosRemovidos.addAll(contatosRemovidos);
		this.listaContatos.addAll(contatos); 
		montaTela(contatos);
	}
	
	/**
	 * Lays out the input row at the top, the table in the center and the save and cancel buttons
	 * at the bottom. It then loads the contacts and attaches the table's key and mouse handlers.
	 */
	private void montaTela(ArrayList<MedicoContatoVO> contatos) {
		getContentPane().setLayout(new BorderLayout() );
		setSize(500,300);
		setTitle("Contatos");
		setModal(true);
		setResizable(false);
		ScreenUtil.centralizar(this);
		Funcoes.montaEnter(panelCampos);
		Funcoes.montaEnter(panelBotoes);	
		
		buttonCancelar.addActionListener(this);
		buttonOkAdd.addActionListener(this);
		buttonOkSalvar.addActionListener(this);
		
		// Widths for the four columns in model order: code, name, e-mail, send.
		modelo.setColumnSize(new int[]{1, 150, 0, 50}, table);

		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.WEST;
				
		panelCampos.add(labelNome, gridBagConstraints);
		
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 1.0D;
		txtNome.setMinimumSize(new java.awt.Dimension(175, 20));
		txtNome.setPreferredSize(new java.awt.Dimension(175, 20));
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
		panelCampos.add(txtNome, gridBagConstraints);
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 1.0D;	
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		panelCampos.add(labelEmail, gridBagConstraints);
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 1.0D;
		txtEmail.setMinimumSize(new java.awt.Dimension(200, 20));
		txtEmail.setPreferredSize(new java.awt.Dimension(200, 20));
		panelCampos.add(txtEmail, gridBagConstraints);
		
		gridBagConstraints.gridx++;
		buttonOkAdd.setMinimumSize(new java.awt.Dimension(40, 20));
		buttonOkAdd.setPreferredSize(new java.awt.Dimension(40, 20));
		panelCampos.add(buttonOkAdd, gridBagConstraints);
		
		panelTable.add(scroll, BorderLayout.CENTER);
		
		panelBotoes.add(buttonOkSalvar, null); 
		panelBotoes.add(buttonCancelar, null);
		
		getContentPane().add(panelCampos, BorderLayout.NORTH);	
		getContentPane().add(panelTable, BorderLayout.CENTER);	
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		
		// Table rows come from the contatos argument, in its order.
		carregarListaContatos(contatos);
		
		// The add button gets a second listener here that calls adicionarDados, while
		// actionPerformed reacts only to cancel and save.
		buttonOkAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarDados();
			}
		});
		
		
		table.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {	
					
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Space loads the selected row into the fields for editing. A row is taken only
				// when its index is greater than linha, which with linha at -1 means any selected
				// row while nothing is pending.
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					if (table.getSelectedRow() > linha) {
						linha = table.getSelectedRow();
						editarLiha(linha);
					}
				} else {
					// The delete key is recognised by comparing the event's key character with
					// VK_DELETE, and the selected row then goes to removerContato.
					if (e.getKeyChar() == KeyEvent.VK_DELETE) {
						if (table.getSelectedRow() > linha) {
							linha = table.getSelectedRow();
							removerContato();
						}
					}
				}
			}
		});
		
		table.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
			
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click starts editing the same way as space.
				if (e.getClickCount() == 2) {
					if (table.getSelectedRow() > linha) {
						linha = table.getSelectedRow();
						editarLiha(linha);
					}
				}
			}
		});
	}	
	
	/**
	 * Copies the row's name and e-mail into the text fields. linha keeps the row, so the next add
	 * press updates it instead of appending a new line.
	 */
	private void editarLiha(int selectedRow) {
		txtNome.setText(modelo.getValueAt(selectedRow, COLUNA_NOME).toString());
		txtEmail.setText(modelo.getValueAt(selectedRow, COLUNA_EMAIL).toString());	
	}	
	
	/**
	 * Asks for confirmation. On yes, a row with a code is queued as removed and taken out of the
	 * altered list, any matching pending new entry is dropped, and the row leaves the table. linha
	 * is reset whatever the answer.
	 */
	private void removerContato() {
		int conf = JOptionPane.showOptionDialog(this, 
				"Deseja remover contato selecionado?", 
				"Confirmação", 
				JOptionPane.YES_OPTION, 
				JOptionPane.WARNING_MESSAGE,
				ImagemUtils.carregaImagemEvtevex("warning.gif"), 
				new Object[] {"Sim", "Não"}, "Não");
		
		if (isYesOption(conf)) {
			MedicoContatoVO con = new MedicoContatoVO();
			if (contemCodigo(linha)) {
				int codigo = (Integer)modelo.getValueAt(linha, COLUNA_CODIGO);
				con.setCodigo(codigo);
				con.setContatoNome(modelo.getValueAt(linha, COLUNA_NOME).toString());
				con.setContatoEmail(modelo.getValueAt(linha, COLUNA_EMAIL).toString());
				
				listaContatosRemovidos.add(con);				
				// List.remove matches by equals, so this drops an earlier altered entry only if
				// MedicoContatoVO treats this new object as equal to it.
				listaContatosAlterados.remove(con);
			} 
			// This must run before removeLine, because it reads the name and e-mail of row linha.
			removeRegistroOutraLista();
			modelo.removeLine(linha);
		}
		linha = -1;
	}
	
	private boolean isYesOption(int conf) {
		return conf == JOptionPane.YES_OPTION;
	}
	
	
	/**
	 * Drops the first entry of listaContatosNovos whose name and e-mail match row linha, ignoring
	 * case. Breaking right after the remove keeps the loop from calling next on the changed list.
	 */
	private void removeRegistroOutraLista() {
		if (contemContatos(listaContatosNovos)) {
			String nome = modelo.getValueAt(linha, COLUNA_NOME).toString();
			String email = modelo.getValueAt(linha, COLUNA_EMAIL).toString();
			Iterator<MedicoContatoVO> iterator = listaContatosNovos.iterator();
			while (iterator.hasNext()) {
				MedicoContatoVO con = iterator.next();
				if (con.getContatoNome().equalsIgnoreCase(nome) && con.getContatoEmail().equalsIgnoreCase(email)) {
					listaContatosNovos.remove(con);
					break;
				}
			}
		}
		
	}
	
	private void limpaCampos() {
		txtNome.clear();
		txtEmail.clear();
	}
	

	/**
	 * Cancel closes with ok false. Save first rebuilds the lists through salvar, so the getters
	 * reflect the table.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonCancelar) {
			ok = false;
			dispose();
		} else if (e.getSource() == buttonOkSalvar) {
			ok = true;
			salvar();
			dispose();	
		}
	}
	
	/**
	 * Each contact becomes one row of code, name, e-mail and send flag. A null or empty list
	 * leaves the table empty.
	 */
	private void carregarListaContatos(ArrayList<MedicoContatoVO> contatos) {
		if (contemContatos(contatos)) {
			for (MedicoContatoVO con : contatos) {
				modelo.addLine(new Object[] {con.getCodigo(), 
						con.getContatoNome(), 
						con.getContatoEmail(), 
						con.getEnviarEmail()});
			}	
		}
	}
	
	private boolean contemContatos(ArrayList<MedicoContatoVO> contatos) {
		return (contatos != null && contatos.size() > 0);
	}
	
	/**
	 * A row counts as stored when its code cell is non-null and its text is not empty according to
	 * Funcoes.textoVazio.
	 */
	private boolean contemCodigo(int i) {
		return (modelo.getValueAt(i, COLUNA_CODIGO) != null && !Funcoes.textoVazio(modelo.getValueAt(i, COLUNA_CODIGO).toString()));
	}
	
	@SuppressWarnings("unused")
	private boolean contemRegistro() {
		return modelo.getRowCount() > 0;
	}
	
	/**
	 * Rebuilds listaContatos from every table row in order, and listaContatosNovos from the rows
	 * without a code. The altered and removed lists stay as accumulated. For example, rows (5,
	 * Ana) and (null, Bia) give listaContatos [Ana with code 5, Bia with null code] and
	 * listaContatosNovos [Bia].
	 */
	private void salvar() {
		listaContatos.clear();
		listaContatosNovos.clear();
		
		for (int i = 0; i < modelo.getRowCount(); i++) {
			MedicoContatoVO con = new MedicoContatoVO();
			con.setCodigo(null);
			String nome = modelo.getValueAt(i, COLUNA_NOME).toString();
			String email = modelo.getValueAt(i, COLUNA_EMAIL).toString();
			// The send cell must hold a Boolean; rows added here start with false.
			boolean enviarEmail = (Boolean)modelo.getValueAt(i, COLUNA_SELECIONADO);
			con.setContatoNome(nome);
			con.setContatoEmail(email);
			con.setEnviarEmail(enviarEmail);
			if (contemCodigo(i)) {
				 int codigo = (Integer)modelo.getValueAt(i, COLUNA_CODIGO);
				 con.setCodigo(codigo);
			} else {
				listaContatosNovos.add(con);
			}
			listaContatos.add(con);
		}
	}
	
	private void adicionaListaAlterados() {
		adicionaListaAlterados(true);
	}
	
	/**
	 * Queues a snapshot of row linha as altered if it has a code. inverterEnvio flips the send
	 * flag for the checkbox case, where the cell still holds the old value, while edits through
	 * the fields pass false. Each call adds a new entry rather than replacing an earlier one for
	 * the same code.
	 */
	private void adicionaListaAlterados(boolean inverterEnvio) {
		if (contemCodigo(linha)) {
			MedicoContatoVO con = new MedicoContatoVO();
			int codigo = (Integer)modelo.getValueAt(linha, COLUNA_CODIGO);
			String nome = modelo.getValueAt(linha, COLUNA_NOME).toString();
			String email = modelo.getValueAt(linha, COLUNA_EMAIL).toString();
			boolean enviarEmail = (Boolean)modelo.getValueAt(linha, COLUNA_SELECIONADO);
			con.setCodigo(codigo);
			con.setContatoNome(nome);
			con.setContatoEmail(email);
			con.setEnviarEmail(inverterEnvio ? !enviarEmail : enviarEmail);
			listaContatosAlterados.add(con);
		}	
		linha = -1;
	}
	
	/**
	 * With valid fields, a pending row in linha is overwritten in place and queued as altered if
	 * it has a code; a codeless row is only changed in the table and salvar later lists it as new.
	 * Without a pending row, a codeless line with send false is appended and recorded as new,
	 * unless the same name and e-mail already exist. The fields are cleared on success and kept
	 * for correction on a duplicate.
	 */
	private void adicionarDados() {
		if (validaCampos()) {
			MedicoContatoVO con = null;
			if (isEdicao()) {
				modelo.setValueAt(txtNome.getText(), linha, COLUNA_NOME);
				modelo.setValueAt(txtEmail.getText(), linha, COLUNA_EMAIL);
				adicionaListaAlterados(false);
				limpaCampos();
			} else {
				if (!isContatoExistente()) {
					modelo.addLine(new Object[] {null, txtNome.getText(), txtEmail.getText(), false} );
					con = new MedicoContatoVO();
					con.setCodigo(null);
					con.setContatoNome(txtNome.getText());
					con.setContatoEmail(txtEmail.getText());
					con.setEnviarEmail(false);
					listaContatosNovos.add(con);
					limpaCampos();
				}
			}	
			linha = -1;
		}
	}
	
	private boolean isEdicao() {
		return linha > -1;
	}
	
	/**
	 * Rejects an empty name, an empty e-mail, or an e-mail that the field's EMAIL check does not
	 * accept. It then moves focus back to the name field.
	 */
	private boolean validaCampos() {
		if (Funcoes.textoVazio(txtNome) || Funcoes.textoVazio(txtEmail) || !txtEmail.isConteudoValido()) {
			Funcoes.mensagem(this, "Algum nome/e-mail deve ser informado", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtNome);
			return false;
		}
		return true;
	}
	
	private boolean isContatoExistente() {
		for (int i = 0; i < modelo.getRowCount(); i++) {
			String nome = modelo.getValueAt(i, COLUNA_NOME).toString();
			String email = modelo.getValueAt(i, COLUNA_EMAIL).toString();
			// A duplicate needs both name and e-mail equal after trimming, ignoring case. For
			// example, a typed name " Ana " matches a row named "ana" whose e-mail differs only in
			// letter case.
			if (nome.trim().equalsIgnoreCase(txtNome.getText().trim()) && email.trim().equalsIgnoreCase(txtEmail.getText().trim())) {
				Funcoes.mensagem(this, "Contato já adicionado.", JOptionPane.WARNING_MESSAGE);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Callers check this after the modal dialog returns, before using the lists.
	 */
	public boolean isOK() {
		return ok;
	}
	
	public ArrayList<MedicoContatoVO> getListaContatosNovos() {
		return listaContatosNovos;
	}
	
	public ArrayList<MedicoContatoVO> getListaContatosAlterados() {
		return listaContatosAlterados;
	}
	
	public ArrayList<MedicoContatoVO> getListaContatosRemovidos() {
		return listaContatosRemovidos;
	}
	
	public ArrayList<MedicoContatoVO> getListaContatos() {
		return listaContatos;
	}
}
