/*
 * Test window for driving one ConexaoIntegracaoHospitalServidor object by hand: configure it, shut
 * it down, run an update, run a query, call the methods behind Commit and Rollback, and obtain
 * extra statements. The connection object is created once in the constructor and shared by every
 * button handler. No handler checks whether Conectar has been pressed before it uses the
 * connection.
 */
package evtevex.testes;

import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;

public class TesteTransacao extends Frame {

	ConexaoIntegracaoHospitalServidor conexao = null;
	
	JButton botaoConectar = new JButton("Conectar");
	JButton botaoDesconectar = new JButton("Desconectar");
	JButton botaoExecutar = new JButton("Executar");
	JButton botaoPesquisar = new JButton("Pesquisar");
	JButton botaoCommit = new JButton("Commit");
	JButton botaoRollback = new JButton("Rollback");
	JButton botaoStatement = new JButton("Novo Statement");
	public static void main(String[] args) {
		TesteTransacao janela = new TesteTransacao();
		janela.setVisible(true);
	}

	public TesteTransacao() {
		conexao = new ConexaoIntegracaoHospitalServidor();
		
		setSize(500, 100);
		setLayout(new FlowLayout());
		add(botaoConectar);
		add(botaoDesconectar);
		add(botaoExecutar);
		add(botaoPesquisar);
		add(botaoCommit);
		add(botaoRollback);
		add(botaoStatement);
		
		botaoConectar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				conectar();
			}
		});
		botaoDesconectar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				desconectar();
			}
		});
		botaoExecutar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				executar();
			}
		});
		botaoPesquisar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
		
		// Commit calls arquivaSQL and Rollback calls anulaSQL on the shared connection; an
		// SQLException is only printed.
		botaoCommit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					conexao.arquivaSQL();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		botaoRollback.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
				conexao.anulaSQL();
				} catch (SQLException e1) {
				e1.printStackTrace();
				}
			}
		});
		
		botaoStatement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each press obtains another statement and keeps it in listaStatements; this class
				// never passes these statements to fecharStatement.
				listaStatements.add(conexao.getStatement());
			}
		});
		
	}

	ArrayList<Statement> listaStatements = new ArrayList<Statement>();
	private void conectar() {
		// Points the shared connection at a PostgreSQL database on the local host with a fixed
		// user and password.
		conexao.configuraConexaoIntegracaoHospitalServidor(
				"jdbc:postgresql://127.0.0.1/evtevex", 
				"thread", 
				"SENHA"
				);
	}
	private void desconectar() {
		conexao.shutdown();
	}
	/**
	 * The statement is closed in finally, so it is released whether the update succeeds or throws.
	 */
	private void executar() {
		Statement st = conexao.getStatement();
		try {
			conexao.executeUpdate(st, "update raca set rac_descricao = 'a'");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			conexao.fecharStatement(st);
		}
	}
	/**
	 * The result set is discarded; only success or a printed SQLException shows.
	 */
	private void pesquisar() {
		Statement st = conexao.getStatement();
		try {
			conexao.executeQuery(st, "select rac_descricao from raca");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			conexao.fecharStatement(st);
		}
	}
}
