/*
 * Worker thread that loops over reads and updates through the static Conexao helper, reporting
 * each phase to Avisar listeners as cells in row linha. A pass selects from medico, updates one
 * row picked by a random code, commits with arquivaSQL and pauses 500 ms. An SQLException calls
 * anulaSQL instead. After parar, the current pass finishes, then the loop exits and closes the
 * statement.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Random;

class ThreadConexao extends Thread {
	Statement st = null;
	int linha = 0;
	boolean executar = true;
	ArrayList<Avisar> listener = new ArrayList<Avisar>();
	final String SELECT = "select * from medico where fil_codigo = 1";
	public ThreadConexao (int linha) {
		super("Thread legalzinha " + String.valueOf(linha));
		this.linha = linha;
		// Writes the shared static settings before getStatement is called; every new worker writes
		// them again.
		Variaveis.caminhoBanco = "jdbc:postgresql://192.168.200.45/evtevex";
		Variaveis.ipBanco = "192.168.200.45";
		st = Conexao.getStatement();
	}
	
	public void run() {
		while(executar) {
			try {
				fireAvisar("SELECT", 1);
				ResultSet rs = Conexao.executeQuery(st, SELECT);
				while(rs.next()) {
					fireAvisar("PERCORRENDO", 1);
				}
				// An empty message clears that phase's cell.
				fireAvisar("", 1);
				
				fireAvisar("ALTERANDO", 2);
				Random r = new Random();
				// nextInt can give up to 11 characters. Anything longer than 8 keeps characters 2
				// to 5, e.g. -1234567890 gives 2345; shorter values are used whole.
				String cod = String.valueOf(r.nextInt());
				if (cod.length() > 8)
					cod = cod.substring(2, 6);
				
				int q = Conexao.executeUpdate("1", st, "update medico set med_nome = 'Zé "+String.valueOf(linha)+"' where fil_codigo = 1 and med_crm = '"+cod+"'");
				fireAvisar(cod + " >> " + String.valueOf(q), 2);
				Conexao.arquivaSQL();
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fireAvisar("", 2);
			} catch (SQLException e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				fireAvisar(e.getMessage(), 1);
				e.printStackTrace();
			}
		}
		System.out.println("Morta: " + linha);
		Conexao.fecharStatement(st);
	}
	
	public void parar() {
		executar = false;
	}
	
	public void adicionarListener(Avisar l) {
		if (!listener.contains(l))
			listener.add(l);
	}
	
	private void fireAvisar(String mensagem, int coluna) {
		for (Avisar a:listener) {
			a.avisando(linha, coluna, mensagem);
		}
	}
}
