/*
 * Reprints an existing fatura: the user types or looks up a fatura code, Consultar starts a
 * BuscaFatura load into the right panel, and Imprimir prints from what was loaded. The same
 * Consultar call also runs a query that decides whether printing is grouped. Shared state is
 * status (1 idle, 2 editing), isCarregando (driven by the thread start and finish callbacks),
 * codigoConsultado and imprimirAgrupada, and controlaCampos turns these into enabled states. The
 * field is only enabled in status 2, so novo must run before a consult; the constructor queues
 * novo for that reason.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.BuscaFatura;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.ImprimirFatura;
import evtevex.laboratorio.util.faturamento.ImprimirResumoFatura;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Registers itself with BuscaFatura as a ThreadFinalizadaListener so loading can lock and unlock
 * the controls; the buttons use their own anonymous listeners instead of the class-level
 * actionPerformed.
 */
public class ReimprimirFatura extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

	private JPanel panelEsquerdo = new JPanel(new GridBagLayout());

	private JPanel panelDireito = new JPanel(new BorderLayout());

	private JPanel panelDireitoExames = new JPanel();

	private JPanel panelDireitoLegenda = new JPanel();

	private JPanel panelBotoes = new JPanel(new BorderLayout());

	private JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));

	private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonFechar = new JButton("Fechar");

	private JButton buttonImprimir = new JButton("Imprimir");

	private JButton buttonNovo = new JButton("Novo");

	private JButton buttonConsultar = new JButton("Consultar");

	private JButton buttonFatura = new JButton();

	private JButton buttonCancelar = new JButton("Cancelar");

	private JPopupMenu menu = new JPopupMenu();

	private JPopupMenu menuImprimir = new JPopupMenu();

	private JLabel labelFatura = new JLabel("Fatura:");

	private TTextField txtFatura = new TTextField(8, TTextField.INTEIRO);

	/**
	 * 1 enables only Novo and Fechar; 2 enables the filter field, lookup, Consultar, Imprimir and
	 * Cancelar.
	 */
	private int status = 1;

	/**
	 * Reset to false on every Consultar and set true only when the grouped-fatura query finds a
	 * row; Imprimir passes it to ImprimirFatura.
	 */
	private boolean imprimirAgrupada = false;

	/**
	 * Fatura code used by the last Consultar.
	 */
	private String codigoConsultado = null;

	/**
	 * True between threadIniciada and threadFinalizada; while true controlaCampos disables every
	 * control it manages.
	 */
	private boolean isCarregando = false;

	public ReimprimirFatura() {
		try {
			jbInit();
		}
		catch (Exception ex) {
			// A failure while building the screen is shown through ErrorLogger and the constructor
			// still returns the partly built panel.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura");
		}

	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());

		this.add(panelEsquerdo, BorderLayout.WEST);
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelDireito, BorderLayout.CENTER);

		panelEsquerdo.setPreferredSize(new Dimension(150, 100));

		panelDireito.add(panelDireitoExames, BorderLayout.CENTER);
		panelDireito.add(panelDireitoLegenda, BorderLayout.SOUTH);

		FuncoesGerais.montaLegenda(panelDireitoLegenda);

		Funcoes.criaBarraDescricao(this, "Reimpressão de Fatura", "Reimpressão de Fatura", "financeiro/reimpressao-fatura.jpg");

		panelBotoes.add(panelBotoesE, BorderLayout.WEST);
		panelBotoes.add(panelBotoesD, BorderLayout.EAST);

		panelBotoesD.add(buttonNovo);
		panelBotoesD.add(buttonImprimir);
		panelBotoesD.add(buttonCancelar);
		panelBotoesD.add(buttonFechar);

		// Botão de imprimir visível somente com permissão de acesso ao módulo
		buttonImprimir.setVisible(evtevex.comum.Acesso.getAcesso(new Long("0600200800").longValue()));

		// Row 0 holds label, field and lookup button; row 1 holds Consultar across three columns;
		// row 2 is an empty panel with weighty 1 that pushes the rows to the top.
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		panelEsquerdo.add(labelFatura, cons);

		cons.gridx = 1;
		cons.anchor = GridBagConstraints.EAST;
		cons.weightx = 0;
		cons.fill = GridBagConstraints.NONE;
		txtFatura.setPreferredSize(new Dimension(70, 20));
		txtFatura.setMinimumSize(new Dimension(70, 20));
		panelEsquerdo.add(txtFatura, cons);

		cons.gridx = 2;
		buttonFatura.setPreferredSize(new Dimension(20, 20));
		buttonFatura.setMinimumSize(new Dimension(20, 20));
		panelEsquerdo.add(buttonFatura, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 3;
		cons.anchor = GridBagConstraints.EAST;
		panelEsquerdo.add(buttonConsultar, cons);

		cons.gridy = 2;
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1;
		cons.weighty = 1;
		cons.gridwidth = 3;
		panelEsquerdo.add(new JPanel(), cons);

		panelEsquerdo.setBorder(new TitledBorder("Filtro"));

		buttonFechar.setMnemonic('F');

		buttonConsultar.setMnemonic('t');
		buttonNovo.setMnemonic('N');
		buttonImprimir.setMnemonic('I');
		buttonCancelar.setMnemonic('C');

		Funcoes.imagemPesquisa(buttonFatura);
		buttonFatura.setFocusable(false);

		buttonConsultar.setMargin(new Insets(2, 2, 2, 2));

		// Applies status 1 first, so the screen starts idle until the queued novo switches it to
		// editing.
		controlaCampos();

		// Queued on the event thread so the clearing and focus request in novo run after the
		// constructor has returned.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				novo();
			}
		});

		buttonCancelar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Only YES_OPTION from the confirmation clears the screen and goes back to
				// status 1.
				if (Funcoes.mensagem(ReimprimirFatura.this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					limpaCampos();
					status = 1;
					controlaCampos();
					buttonNovo.requestFocus();
				}
			}
		});

		buttonFechar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Clears the flag that Consultar sets to true, then hides the screen.
				Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
				setVisible(false);
			}
		});

		buttonConsultar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				pesquisaFaturamento();
			}
		});

		buttonFatura.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				pesquisaFatura();
			}
		});

		buttonNovo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				novo();
			}
		});

		buttonImprimir.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Uses the grouped flag computed by the most recent Consultar, not one for
				// whatever is now typed.
				imprimirFatura(imprimirAgrupada);
			}
		});
	}

	private void novo() {
		limpaCampos();
		status = 2;
		controlaCampos();
		ScreenUtil.requisitarFoco(txtFatura);
	}

	private void limpaCampos() {
		Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
		txtFatura.clear();
		panelDireitoExames.removeAll();
		panelDireitoExames.repaint();
	}

	/**
	 * Example: status 2 and not loading enables the field, lookup, Imprimir, Consultar and
	 * Cancelar, and disables Novo and Fechar; status 1 gives the reverse; any loading disables all
	 * of them.
	 */
	private void controlaCampos() {
		boolean habilita = status == 2;
		txtFatura.setEnabled(habilita && !isCarregando);
		buttonFatura.setEnabled(habilita && !isCarregando);

		buttonNovo.setEnabled(!habilita && !isCarregando);
		buttonImprimir.setEnabled(habilita && !isCarregando);
		buttonFechar.setEnabled(!habilita && !isCarregando);

		buttonConsultar.setEnabled(habilita && !isCarregando);
		buttonCancelar.setEnabled(habilita && !isCarregando);
	}

	public static Long getModuloAcesso() {
		// Same code that jbInit checks through Acesso to show Imprimir.
		return new Long("0600200800");
	}

	/**
	 * F2 opens the fatura lookup only while the code field has focus.
	 */
	public void pressioneiF2() {
		if (txtFatura.hasFocus()) {
			buttonFatura.doClick();
		}
	}

	private void pesquisaFaturamento() {
		if (!Funcoes.isNumeric(txtFatura.getText())) {
			Funcoes.mensagem(this, "Código da fatura não informado", Funcoes.MENSAGEM_ERRO);
			txtFatura.grabFocus();
			return;
		}

		// Consultar is switched off before the load starts, and BuscaFatura receives this same
		// button.
		buttonConsultar.setEnabled(false);

		panelDireitoExames.removeAll();
		panelDireitoExames.setLayout(null);

		// Set true here; limpaCampos and Fechar set it back to false.
		Laboratorio.getInstancia().setInterromperInfoRequisicao(true);
		
		BuscaFatura consulta = new BuscaFatura((Frame) getTopLevelAncestor(), panelDireitoExames, buttonConsultar, true, true, false, this);
		consulta.setCodigoFatura(txtFatura.getText());
		// Kept so Imprimir can refuse when the field was edited afterwards, e.g. consult 120, type
		// 121, press Imprimir and get "Nenhuma fatura selecionada".
		codigoConsultado = txtFatura.getText();
		// The load runs on its own thread, while the grouped-fatura query below runs on the
		// caller's thread at the same time.
		consulta.start();

		this.imprimirAgrupada = false;

		// SOMENTE VERIFICA SE IRA NA IMPRESSÃO AGRUPADA
		if (!Funcoes.textoVazio(txtFatura.getText())) {
			// The WHERE on b.con_faturaagrupada makes the left join act as an inner join: a row
			// exists only for an uncancelled fatura in the default branch whose convênio is
			// flagged as grouped.
			StringBuilder buf = new StringBuilder();
			buf.append("select a.con_codigo from fatura a ");
			buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.fat_codigo = ").append(txtFatura.getText()).append(" ");
			buf.append("and a.fat_datacancelamento is null ");
			buf.append("and b.con_faturaagrupada = true ");

			Statement st = Conexao.getStatement();
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					this.imprimirAgrupada = true;
				}
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaFatura (748)");
			}
			finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	private void pesquisaFatura() {
		// When the lookup returns null the field is left unchanged; either way focus goes back to
		// the field.
		Hashtable resultado = Pesquisas.fatura(getTopLevelAncestor());

		boolean retorno = resultado != null;
		if (retorno) {
			txtFatura.setText(resultado.get("fat_codigo").toString());
		}
		txtFatura.requestFocus();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	private void imprimirFatura(boolean agrupar) {
		// Reads the table model that BuscaFatura built inside the right panel.
		LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

		// Requires a consulted fatura with at least one row in the right panel, and the field
		// must still hold the consulted code.
		if (modeloFatura == null || modeloFatura.getRowCount() == 0 || !txtFatura.getText().equals(codigoConsultado)) {
			Funcoes.mensagem(this, "Nenhuma fatura selecionada", Funcoes.MENSAGEM_AVISO);
			return;
		}
		if (!Funcoes.isNumeric(txtFatura.getText())) {
			Funcoes.mensagem(this, "Código da fatura não informado", Funcoes.MENSAGEM_ERRO);
			txtFatura.grabFocus();
			return;
		}
		// The wait splash stays visible until the finally block, whether printing succeeds or
		// fails.
		SplashMensagem telaEspera = SplashMensagem.getInstancia(this);
		telaEspera.mostrar("Gerando visualização da fatura. Aguarde...");

		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		try {
			// Stays -1 when the fatura is not found in the default branch, which leads to the
			// "Nenhum convênio" warning.
			int codigoConvenio = -1;

			buf.setLength(0);
			// Unlike the grouped query, this lookup has no cancellation filter.
			buf.append("select con_codigo from fatura where fil_codigo = ").append(Variaveis.filialPadrao).append(" and fat_codigo = ").append(txtFatura.getText());
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				codigoConvenio = rs.getInt("con_codigo");
			}
			rs.close();

			if (!Funcoes.textoVazio(txtFatura.getText())) {
				if (codigoConvenio > -1) {
					// Prints the main fatura first; the summary below depends on a per-convênio
					// setting checked afterwards.
					ImprimirFatura.imprimir(Integer.parseInt(txtFatura.getText()), codigoConvenio, agrupar, true);

					// CHECA SE É NECESSÁRIO IMPRIMIR RESUMO DE FATURA
					if (ConvenioUtil.isImprimirResumoFatura(Variaveis.filialPadrao, String.valueOf(codigoConvenio))) {
						ImprimirResumoFatura.imprimir(Integer.parseInt(txtFatura.getText()), codigoConvenio);
					}
				}
				else {
					Funcoes.mensagem(this, "Nenhum convênio foi encontrado para imprimir a conferência", Funcoes.MENSAGEM_AVISO);
				}
			}
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura");
		}
		finally {
			telaEspera.apagar();
		}
		// Runs after the try block, closing the statement and turning Imprimir back on.
		Conexao.fecharStatement(st);
		buttonImprimir.setEnabled(true);
	}

	@Override
	public void threadIniciada(EventObject e) {
		// Called when the BuscaFatura load begins, locking every control until threadFinalizada.
		isCarregando = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		// Restores the enabled states that match the current status.
		isCarregando = false;
		controlaCampos();
	}
}
