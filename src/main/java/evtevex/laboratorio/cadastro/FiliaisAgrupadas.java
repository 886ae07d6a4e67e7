/*
 * Modal dialog that edits a set of filial codes held as a comma-separated string, showing each
 * code with its description from filiais_postocoleta in a two-column table. A caller loads the
 * current list with setFiliais before showing the dialog and, because the dialog is modal, reads
 * isOK and getFiliais after setVisible returns. Inside, a code is typed or picked with F2 or the
 * search button, its description is fetched when the code field loses focus, and botaoOK appends
 * it; Delete on the table removes the selected row after confirmation.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.laboratorio.DisposeListener;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class FiliaisAgrupadas extends JDialog implements DisposeListener, ActionListener {

	private JPanel panel = new JPanel(null);
	private TTextField textCodFilial = new TTextField(5,TTextField.INTEIRO);
	private TTextField textDescFilial = new TTextField();
	private JButton botaoFilial = ComponenteFactory.novoJButton(this,null,null,true);
	/**
	 * botaoOK adds the typed filial to the table, while botaoSalvar, also labelled OK, closes the
	 * dialog with ok set to true.
	 */
	private JButton botaoOK = ComponenteFactory.novoJButton("OK",(char)0,this);
	private JLabel labelFilial = new JLabel("Filial");
	private ModeloGridTable modelo = new ModeloGridTable( new String[] {"Código","Filial"} );
	private JTable tabelaFilial = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(tabelaFilial);
	private JButton botaoSalvar = ComponenteFactory.novoJButton("OK",'O',this);
	private JButton botaoFechar = ComponenteFactory.novoJButton("Cancelar",'C',this);
	/**
	 * Set on each close: true when closed through botaoSalvar, false through botaoFechar.
	 */
	private boolean ok = false;

	public FiliaisAgrupadas(JDialog owner) {
		super(owner,"Filiais agrupadas");
		montaTela(owner);
	}

	private void montaTela(JDialog owner) {
		this.setLayout( new BorderLayout());
		textDescFilial.setEditable(false);
		textDescFilial.setFocusable(false);
		modelo.setColumnSize(new int[]{70,0},tabelaFilial);
		labelFilial.setBounds(new Rectangle(5, 4, 70, 15));
		textCodFilial.setBounds(new Rectangle(5,19,48,20));
		botaoFilial.setBounds(new Rectangle(54,19,20,20));
		textDescFilial.setBounds(new Rectangle(76,19,300,20));
		botaoOK.setBounds(new Rectangle(378,19,40,20));
		botaoOK.setMargin(new Insets( 2, 2, 2, 2));
		botaoFilial.setFocusable(false);
		scroll.setBounds(new Rectangle(5,41,413,217));
		botaoSalvar.setBounds(262,261,75,25);
		botaoFechar.setBounds(341,261,75,25);
		panel.add(labelFilial);
		panel.add(textCodFilial);
		panel.add(botaoFilial);
		panel.add(textDescFilial);
		panel.add(botaoOK);
		panel.add(scroll);
		panel.add(botaoSalvar);
		panel.add(botaoFechar);
		add(panel,BorderLayout.CENTER);
		this.setSize(423,328);
		this.setLocation(ScreenUtil.getCentralizado(owner.getBounds(),this.getSize()));
		this.setModal(true);
		Funcoes.montaEnter(panel);
		textCodFilial.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaFilial();
		}});
		tabelaFilial.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_DELETE){
					if (Funcoes.mensagem(FiliaisAgrupadas.this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ){
						modelo.removeLine(tabelaFilial.getSelectedRow());
					}
				}
		}});
		textCodFilial.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				// An unknown code writes the text Não cadastrado into the description, which
				// adicionar then refuses; a non-numeric code makes parseLong throw, and the error
				// is shown.
				if ( !Funcoes.textoVazio(textCodFilial.getText()) ) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							PreparedStatement ps = st.getConnection().prepareStatement("select fil_descricao from filiais_postocoleta where fil_codigo = ?");
							try {
								ps.setLong(1, Long.parseLong(textCodFilial.getText().trim()));
								ResultSet rs = ps.executeQuery();
								if( rs.next() ) {
									textDescFilial.setText(rs.getString("fil_descricao"));
								} else
									textDescFilial.setText("Não cadastrado");
								rs.close();
							} finally {
								ps.close();
							}
						}
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(FiliaisAgrupadas.this,ex.getMessage(),ex.getStackTrace(),"FiliaisAgrupadas (574)");
					} finally {
						Conexao.fecharStatement(st);
					}
				}
		}});
	}

	private void buscaFilial() {
		Hashtable resultado = Pesquisas.filial(this,false);
		if (resultado != null) {
			textCodFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textCodFilial);
	}

	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() == botaoFechar || e.getSource() == botaoSalvar) {
			// Both closing buttons only hide the dialog, so the table contents stay readable
			// through getFiliais afterwards.
			ok = (e.getSource() == botaoSalvar);
			setVisible(false);
		} else if (e.getSource() == botaoOK){
			adicionar();
		} else if (e.getSource() == botaoFilial) {
			buscaFilial();
		}
	}

	private void adicionar() {
		// A row is added only if the description is not Não cadastrado, the code is not blank and
		// column 0 does not already hold it, so repeated codes are skipped; the fields are cleared
		// and focus returns either way.
		if ( !textDescFilial.getText().equals("Não cadastrado") && !Funcoes.textoVazio(textCodFilial.getText())	&& modelo.localizar(0,textCodFilial.getText()) < 0 ) {
			modelo.addLine(new String[] {textCodFilial.getText(),textDescFilial.getText()});
		}
		textCodFilial.clear();
		textDescFilial.clear();
		ScreenUtil.requisitarFoco(textCodFilial);
	}

	/**
	 * Builds one placeholder per entry, so "3, 7" gives in (?,?) bound to 3 and 7, and fills the
	 * table ordered by fil_codigo; codes with no row are simply absent. The table is cleared
	 * before parsing, so a non-numeric entry leaves it empty and shows the error, while a blank
	 * argument leaves it as it was.
	 */
	public void setFiliais(String filiais) {
		if (!Funcoes.textoVazio(filiais)) {
			String[] f = filiais.split(",");
			Statement st = Conexao.getStatement();
			try {
				StringBuilder buf = new StringBuilder("select fil_codigo,fil_descricao from filiais_postocoleta where fil_codigo in (");
				modelo.clear();
				for ( int i=0; i < f.length; i++ ) {
					buf.append("?");
					if ( i < f.length - 1)
						buf.append(",");
				}
				buf.append(") order by fil_codigo");
				PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
				try {
					for ( int i=0; i < f.length; i++ ) {
						ps.setLong(i + 1, Long.parseLong(f[i].trim()));
					}
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						modelo.addLine(new String[] {rs.getString("fil_codigo"),rs.getString("fil_descricao")});
					}
					rs.close();
				} finally {
					ps.close();
				}
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"FiliaisAgrupadas (629)");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	public boolean isOK() {
		return ok;
	}

	public String getFiliais() {
		// Joins column 0 in table order with commas and no spaces, so rows 3 and 7 give "3,7", and
		// an empty table gives an empty string.
		String retorno = "";
		for ( int i=0; i < modelo.getRowCount(); i++) {
			retorno +=modelo.getValueAt(i,0);
			if ( i < modelo.getRowCount() - 1)
				retorno +=",";
		}
		return retorno;
	}

}
