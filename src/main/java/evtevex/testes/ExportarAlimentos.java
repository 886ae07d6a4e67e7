/*
 * Shows a small Swing window whose buttons each run one fixed SQL query over a single shared
 * database connection, turn at most ten rows into semicolon-separated text with a header line, and
 * save it to a file the user picks. The connection is opened once in the constructor, after the
 * buttons are built, so a handler only reads it when clicked. finalizar closes it before ending
 * the process. Each export follows the same path: wait cursor, query, build buffer, default
 * cursor, save dialog, escreverArquivoTexto, confirmation dialog, and a finally block that
 * restores the cursor and closes the statement.
 */
package evtevex.testes;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class ExportarAlimentos extends JFrame {
	/**
	 * Shared by all five export handlers and closed only in finalizar; it stays null until the
	 * constructor's last step, after montaTela has wired the handlers.
	 */
	private Connection conn = null;
	
	public static void main(String[] args) {
		ExportarAlimentos e = new ExportarAlimentos();
		e.setVisible(true);
	}
	
	public ExportarAlimentos() {
		super("Exportar dados");
		// Widgets are built before connecting; the handlers read conn only when clicked, by which
		// time this constructor has set it.
		montaTela();
		conn = Conectar.conectar();
	}
	
	/**
	 * Creates six buttons, attaches a handler to each and adds them in order; five handlers repeat
	 * the same query-to-file pattern and differ only in SQL, header and column mapping.
	 */
	public void montaTela() {
		//montar tela
		setSize(new Dimension(400, 200));
		setResizable(false);
		setLocationRelativeTo(null);
		// Closing the window does nothing by itself; the listener below sends it to finalizar, so
		// the connection is closed and the JVM exits the same way as with the Fechar button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				finalizar();
			}
		});
		
		JButton buttonFechar = new JButton("Fechar");
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finalizar();
			}});
		
		JButton buttonCliente = new JButton("Clientes");
		buttonCliente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The wait cursor stays on while the query runs and the buffer is built; it is
				// reset before the save dialog and again in finally.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Statement st = null;
				try {
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// Only patients of branch 2, ordered by code, first ten rows; the left joins
					// keep patients with no matching city or district, whose city and IBGE columns
					// then come back as SQL NULL.
					ResultSet rs = st.executeQuery(
							"select a.pac_codigo, a.pac_nome, a.pac_razaosocial, a.pac_cnpj, a.pac_ie, a.pac_endereco, " +
							"a.pac_nomecontato, a.pac_fonecontato, a.pac_complemento, a.pac_cep, a.pac_fone, a.pac_email, a.pac_fax, a.pac_tipopessoa, " +
							"b.cid_nome, b.cid_codigoibge, c.bai_descricao from paciente a left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo " +
							"left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo " +
							"where a.fil_codigo = 2 order by a.pac_codigo limit 10");
					// The header has fifteen names and each data row fifteen values in the same
					// order; every field, header included, ends with a semicolon before the
					// newline, so a line reads like 1;name;...;email; with a trailing separator.
					StringBuilder buf = new StringBuilder();
					buf.append("codigo").append(";");
					buf.append("razaosocial").append(";");
					buf.append("fantasia").append(";");
					buf.append("cnpj").append(";");
					buf.append("IE").append(";");
					buf.append("endereco").append(";");
					buf.append("complemento").append(";");
					buf.append("cep").append(";");
					buf.append("cidade").append(";");
					buf.append("ibge").append(";");
					buf.append("fone").append(";");
					buf.append("fax").append(";");
					buf.append("contato").append(";");
					buf.append("pessoa").append(";");
					buf.append("email").append(";");
					buf.append("\n");
					while (rs.next()) {
						// getString returns null for an SQL NULL and StringBuilder appends it as
						// the text null, so empty database values show up as null in the file;
						// pac_razaosocial goes under razaosocial and pac_nome under fantasia.
						buf.append(rs.getString("pac_codigo")).append(";");
						buf.append(rs.getString("pac_razaosocial")).append(";");
						buf.append(rs.getString("pac_nome")).append(";");
						buf.append(rs.getString("pac_cnpj")).append(";");
						buf.append(rs.getString("pac_ie")).append(";");
						buf.append(rs.getString("pac_endereco")).append(";");
						buf.append(rs.getString("pac_complemento")).append(";");
						buf.append(rs.getString("pac_cep")).append(";");
						buf.append(rs.getString("cid_nome")).append(";");
						buf.append(rs.getString("cid_codigoibge")).append(";");
						buf.append(rs.getString("pac_fone")).append(";");
						buf.append(rs.getString("pac_fax")).append(";");
						buf.append(rs.getString("pac_nomecontato")).append(";");
						buf.append(rs.getString("pac_tipopessoa")).append(";");
						buf.append(rs.getString("pac_email")).append(";");
						buf.append("\n");
					}
					// Reset before the save dialog so the user does not see a wait cursor while
					// choosing the file.
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JFileChooser fileChooser = new JFileChooser();
					// Cancelling the dialog skips both writing and the confirmation; the built
					// text is simply dropped.
					if (fileChooser.showSaveDialog(ExportarAlimentos.this) == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						// Any existing file at this path is overwritten.
						escreverArquivoTexto(file.getAbsolutePath(), buf.toString());
						JOptionPane.showMessageDialog(null, "Arquivo gerado", "Arquivo", JOptionPane.PLAIN_MESSAGE);
					}
				}
				catch (Exception ex) {
					// Any exception thrown in the try, not only a connection failure, ends here
					// and is shown with this prefix; the export stops at that point.
					JOptionPane.showMessageDialog(null, "Erro ao conectar ao banco de dados, mensagem retornada: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				finally {
					// Runs after both success and failure, so the cursor never stays as a wait
					// cursor; closing the statement also closes its result set under JDBC, and a
					// failure to close is ignored.
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					try {
						if( st != null )
							st.close();
					}
					catch(SQLException ex1){}
				}
			}});

		JButton buttonConvenio = new JButton("Convênios");
		buttonConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Statement st = null;
				try {
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// Same flow as Clientes, for convenios of branch 2; this export adds a
					// sixteenth column, integrarcnpjimposto, last in both header and rows.
					ResultSet rs = st.executeQuery(
							"select a.con_codigo, a.con_fantasia, a.con_razao, a.con_cnpjcpf, a.con_cnpjintegralimposto, a.con_inscrest, a.con_endereco, " +
							"a.con_contato, a.con_complemento, a.con_cep, a.con_fone, a.con_email1, a.con_fax, a.con_tipopessoa, " +
							"b.cid_nome, b.cid_codigoibge, c.bai_descricao from convenios a left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo " +
							"left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo " +
							"where a.fil_codigo = 2 order by a.con_codigo limit 10");
					StringBuilder buf = new StringBuilder();
					buf.append("codigo").append(";");
					buf.append("razaosocial").append(";");
					buf.append("fantasia").append(";");
					buf.append("cnpj").append(";");
					buf.append("IE").append(";");
					buf.append("endereco").append(";");
					buf.append("complemento").append(";");
					buf.append("cep").append(";");
					buf.append("cidade").append(";");
					buf.append("ibge").append(";");
					buf.append("fone").append(";");
					buf.append("fax").append(";");
					buf.append("contato").append(";");
					buf.append("pessoa").append(";");
					buf.append("email").append(";");
					buf.append("integrarcnpjimposto").append(";");
					buf.append("\n");
					while (rs.next()) {
						// Order matches the header: con_razao under razaosocial, con_fantasia
						// under fantasia, con_cnpjcpf under cnpj and con_inscrest under IE.
						buf.append(rs.getString("con_codigo")).append(";");
						buf.append(rs.getString("con_razao")).append(";");
						buf.append(rs.getString("con_fantasia")).append(";");
						buf.append(rs.getString("con_cnpjcpf")).append(";");
						buf.append(rs.getString("con_inscrest")).append(";");
						buf.append(rs.getString("con_endereco")).append(";");
						buf.append(rs.getString("con_complemento")).append(";");
						buf.append(rs.getString("con_cep")).append(";");
						buf.append(rs.getString("cid_nome")).append(";");
						buf.append(rs.getString("cid_codigoibge")).append(";");
						buf.append(rs.getString("con_fone")).append(";");
						buf.append(rs.getString("con_fax")).append(";");
						buf.append(rs.getString("con_contato")).append(";");
						buf.append(rs.getString("con_tipopessoa")).append(";");
						buf.append(rs.getString("con_email1")).append(";");
						buf.append(rs.getString("con_cnpjintegralimposto")).append(";");
						buf.append("\n");
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JFileChooser fileChooser = new JFileChooser();
					if (fileChooser.showSaveDialog(ExportarAlimentos.this) == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						escreverArquivoTexto(file.getAbsolutePath(), buf.toString());
						JOptionPane.showMessageDialog(null, "Arquivo gerado", "Arquivo", JOptionPane.PLAIN_MESSAGE);
					}
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Erro ao conectar ao banco de dados, mensagem retornada: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				finally {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					try {
						if( st != null )
							st.close();
					}
					catch(SQLException ex1){}
				}
			}});

		JButton buttonFornecedor = new JButton("Fornecedores");
		buttonFornecedor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Statement st = null;
				try {
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// Suppliers are the entidade rows of branch 2 with ent_tipo 'F'; header and
					// column order are the same fifteen as in Clientes.
					ResultSet rs = st.executeQuery(
							"select a.ent_codigo, a.ent_fantasia, a.ent_razaosocial, a.ent_cpfcnpj, a.ent_rgie, a.ent_endereco, " +
							"a.ent_nomecontato, a.ent_complemento, a.ent_cep, a.ent_fone, a.ent_email, a.ent_fax, a.ent_tipopessoa, " +
							"b.cid_nome, b.cid_codigoibge, c.bai_descricao from entidade a left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo " +
							"left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo " +
							"where a.fil_codigo = 2 and a.ent_tipo = 'F' order by a.ent_codigo limit 10");
					StringBuilder buf = new StringBuilder();
					buf.append("codigo").append(";");
					buf.append("razaosocial").append(";");
					buf.append("fantasia").append(";");
					buf.append("cnpj").append(";");
					buf.append("IE").append(";");
					buf.append("endereco").append(";");
					buf.append("complemento").append(";");
					buf.append("cep").append(";");
					buf.append("cidade").append(";");
					buf.append("ibge").append(";");
					buf.append("fone").append(";");
					buf.append("fax").append(";");
					buf.append("contato").append(";");
					buf.append("pessoa").append(";");
					buf.append("email").append(";");
					buf.append("\n");
					while (rs.next()) {
						buf.append(rs.getString("ent_codigo")).append(";");
						buf.append(rs.getString("ent_razaosocial")).append(";");
						buf.append(rs.getString("ent_fantasia")).append(";");
						buf.append(rs.getString("ent_cpfcnpj")).append(";");
						buf.append(rs.getString("ent_rgie")).append(";");
						buf.append(rs.getString("ent_endereco")).append(";");
						buf.append(rs.getString("ent_complemento")).append(";");
						buf.append(rs.getString("ent_cep")).append(";");
						buf.append(rs.getString("cid_nome")).append(";");
						buf.append(rs.getString("cid_codigoibge")).append(";");
						buf.append(rs.getString("ent_fone")).append(";");
						buf.append(rs.getString("ent_fax")).append(";");
						buf.append(rs.getString("ent_nomecontato")).append(";");
						buf.append(rs.getString("ent_tipopessoa")).append(";");
						buf.append(rs.getString("ent_email")).append(";");
						buf.append("\n");
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JFileChooser fileChooser = new JFileChooser();
					if (fileChooser.showSaveDialog(ExportarAlimentos.this) == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						escreverArquivoTexto(file.getAbsolutePath(), buf.toString());
						JOptionPane.showMessageDialog(null, "Arquivo gerado", "Arquivo", JOptionPane.PLAIN_MESSAGE);
					}
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Erro ao conectar ao banco de dados, mensagem retornada: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				finally {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					try {
						if( st != null )
							st.close();
					}
					catch(SQLException ex1){}
				}
			}});

		JButton buttonMaterial = new JButton("Materiais");
		buttonMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Statement st = null;
				try {
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// No branch filter here; inactive materials are excluded, and a NULL
					// mat_inativo counts as active. coalesce turns a missing model or brand into
					// an empty string and a missing imobilizado into false, so those columns never
					// print null.
					ResultSet rs = st.executeQuery(
							"select a.mat_codigo, a.mat_descricao, coalesce(a.mat_modelo, '') as mat_modelo," +
							" coalesce(a.mat_imobilizado, false) as mat_imobilizado," +
							" coalesce(a.mat_marca, '') as mat_marca, a.unm_codigo from material a "+
							"where a.mat_inativo is null or a.mat_inativo = false order by mat_codigo limit 10");
					// Six columns; marca is written before modelo, matching the header order.
					StringBuilder buf = new StringBuilder();
					buf.append("codigo").append(";");
					buf.append("descricao").append(";");
					buf.append("marca").append(";");
					buf.append("modelo").append(";");
					buf.append("imobilizado").append(";");
					buf.append("unidade").append(";");
					buf.append("\n");
					while (rs.next()) {
						buf.append(rs.getString("mat_codigo")).append(";");
						buf.append(rs.getString("mat_descricao")).append(";");
						buf.append(rs.getString("mat_marca")).append(";");
						buf.append(rs.getString("mat_modelo")).append(";");
						buf.append(rs.getString("mat_imobilizado")).append(";");
						buf.append(rs.getString("unm_codigo")).append(";");
						buf.append("\n");
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JFileChooser fileChooser = new JFileChooser();
					if (fileChooser.showSaveDialog(ExportarAlimentos.this) == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						escreverArquivoTexto(file.getAbsolutePath(), buf.toString());
						JOptionPane.showMessageDialog(null, "Arquivo gerado", "Arquivo", JOptionPane.PLAIN_MESSAGE);
					}
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Erro ao conectar ao banco de dados, mensagem retornada: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				finally {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					try {
						if( st != null )
							st.close();
					}
					catch(SQLException ex1){}
				}
			}});

		JButton buttonSaldoMaterial = new JButton("Saldo de Materiais");
		buttonSaldoMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Statement st = null;
				try {
					st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					// Starts from saldoestoque and left joins material, so a balance whose
					// material is missing is still kept, because its NULL mat_inativo passes the
					// filter. Rows are ordered by material, then date, first ten only.
					ResultSet rs = st.executeQuery(
							"select a.mat_codigo, a.mat_descricao, b.sde_data," +
							" coalesce(b.sde_saldo, 0) as sde_saldo " +
							"from saldoestoque b left join material a on b.fil_codigo = a.fil_codigo and b.mat_codigo = a.mat_codigo "+
							"where a.mat_inativo is null or a.mat_inativo = false order by a.mat_codigo, b.sde_data limit 10");
					StringBuilder buf = new StringBuilder();
					buf.append("material").append(";");
					buf.append("data").append(";");
					buf.append("saldo").append(";");
					buf.append("\n");
					while (rs.next()) {
						buf.append(rs.getString("mat_codigo")).append(";");
						// A NULL date becomes an empty field through formataData instead of the
						// text null.
						buf.append(formataData("dd/MM/yyyy", rs.getDate("sde_data"))).append(";");
						// The saldo is coalesced to 0 in SQL and printed with four decimals, so 3
						// becomes 3.0000, with the default locale's decimal separator.
						buf.append(formataDecimal("0.0000", rs.getDouble("sde_saldo"))).append(";");
						buf.append("\n");
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					JFileChooser fileChooser = new JFileChooser();
					if (fileChooser.showSaveDialog(ExportarAlimentos.this) == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						escreverArquivoTexto(file.getAbsolutePath(), buf.toString());
						JOptionPane.showMessageDialog(null, "Arquivo gerado", "Arquivo", JOptionPane.PLAIN_MESSAGE);
					}
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Erro ao conectar ao banco de dados, mensagem retornada: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				}
				finally {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					try {
						if( st != null )
							st.close();
					}
					catch(SQLException ex1){}
				}
			}});

		// A right-aligned flow layout places the buttons in the order added and wraps them onto
		// extra rows inside the fixed 400 by 200 window.
		getContentPane().setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonCliente);
		getContentPane().add(buttonConvenio);
		getContentPane().add(buttonFornecedor);
		getContentPane().add(buttonMaterial);
		getContentPane().add(buttonSaldoMaterial);
		getContentPane().add(buttonFechar);
	}
	
	/**
	 * Shared end path for Fechar and the window close: closes the connection if one was opened,
	 * ignoring close errors, then disposes the frame and ends the JVM with status 0, so nothing
	 * after a call to it runs.
	 */
	private void finalizar() {
		if(conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {}
		}
		setVisible(false);
		dispose();
		System.exit(0);
	}
	
	/**
	 * Escreve uma string para um <i>arquivo texto</i>.
	 * @param nomeArquivo diretorio + nome do arquivo
	 * @param texto conteudo do arquivo
	 * @return retorna um boolean com o resultado da operação
	 */
	public static boolean escreverArquivoTexto(String nomeArquivo, String texto) {
		BufferedWriter out;
		try {
			// Opening with append set to false replaces the file's contents; the text goes out in
			// the platform's default character encoding.
			out = new BufferedWriter(new FileWriter(nomeArquivo, false));
			out.write(texto);
			out.close();
			return true;
		} catch (Exception e) {
			// Write errors are reported to the user here and turned into false instead of
			// propagating, so the callers' catch blocks never receive them.
			JOptionPane.showMessageDialog(null, "Erro ao gravar o arquivo: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

		
	/**
	 * Returns an empty string for a null date; otherwise it builds a new SimpleDateFormat on each
	 * call, so the pattern dd/MM/yyyy gives two-digit day, two-digit month and four-digit year
	 * separated by slashes.
	 */
	private static String formataData(String modelo, Date data) { 
		if (data == null) {
			return "";
		}
		SimpleDateFormat meuFormato = new SimpleDateFormat(modelo);
		return meuFormato.format(data);
	}
	
	/**
	 * Uses the default locale's symbols and DecimalFormat's default half-even rounding; with
	 * pattern 0.0000, 2.5 gives 2.5000 or 2,5000 depending on that locale.
	 */
	public static String formataDecimal(String modelo, double valor) { 
		DecimalFormat meuFormato = new DecimalFormat(modelo);
		return meuFormato.format(valor);
	}	

}
