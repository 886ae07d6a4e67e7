/*
 * Window that starts ThreadConexao workers on demand and shows one table row per worker. It
 * registers itself as each worker's Avisar listener, so worker messages are written straight into
 * the table model. The buttons add a worker, stop the worker for the selected row, or stop all
 * workers and exit.
 */
package evtevex.testes;

import evtevex.util.ModeloGridTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class VariasConexoes extends JFrame implements Avisar {
	private JButton novo = new JButton("novo");
	private JButton fechar = new JButton("fechar");
	private JButton fecharConexao = new JButton("fechar conexao");
	ArrayList<ThreadConexao> threads = new ArrayList<ThreadConexao>();
	ModeloGridTable modelo = new ModeloGridTable(new String[]{"Nr", "Executando", "Atualizando"});
	JTable tabela = new JTable(modelo);
	JScrollPane scroll = new JScrollPane(tabela);
	
	public static void main(String[] args) {
		VariasConexoes varias = new VariasConexoes();
		varias.setVisible(true);
	}

	public VariasConexoes() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLayout(new BorderLayout());
		montarTela();
	}
	
	private void montarTela() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(fecharConexao);
		p.add(novo);
		p.add(fechar);
		
		setSize(new Dimension(400, 400));
		add(p, BorderLayout.SOUTH);
		add(scroll, BorderLayout.CENTER);
		
		fechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Asks every worker to stop, then exits the JVM without waiting for them.
				for (ThreadConexao c:threads)
					c.parar();
				
				setVisible(false);
				System.exit(0);
			}
		});
		
		novo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The new row's index, rowCount-1, becomes the worker's linha, tying its messages
				// to that row.
				modelo.addLine(new Object[]{threads.size(), "", ""});
				
				ThreadConexao c = new ThreadConexao(modelo.getRowCount()-1);
				c.adicionarListener(VariasConexoes.this);
				threads.add(c);
				c.start();
			}
		});
		
		fecharConexao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A value of -1 means no selection. Otherwise the worker at the same index as the
				// selected row is stopped, and then that row is removed.
				if (tabela.getSelectedRow()>-1) {
					ThreadConexao c = threads.get(tabela.getSelectedRow());
					c.parar();
					
					modelo.removeLine(tabela.getSelectedRow());
				}
			}
		});
		
		
	}

	@Override
	public void avisando(int linha, int coluna, String mensagem) {
		// Called from the worker threads; coluna 1 is Executando and 2 is Atualizando.
		modelo.setValueAt(mensagem, linha, coluna);
	}
}
