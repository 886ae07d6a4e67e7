/*
 * Shows the requisitions tied to one requisition code in a table, and for the selected one, a tab
 * per exam with its stored result. setRequisicao fills the table from the database and selects its
 * first row. The selection listener set up in iniciar then calls buscaExames, which queries that
 * requisition's exams and rebuilds the tabs as Digitacao panels with their save, print and close
 * controls hidden. Each tab gets a coloured stripe painted from its exam situation. Both query
 * methods take a statement from Conexao, close it and the prepared statement in finally, and
 * report errors through ErrorLogger.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DialogoResultadosRequisicoes extends AbstractDialogoOKCancelar {

	/**
	 * Any owner that is not a Frame is cast to Dialog, so an owner of any other type throws
	 * ClassCastException.
	 */
	public static DialogoResultadosRequisicoes novaInstancia(final Object owner) {
		if(owner instanceof Frame) {
			return new DialogoResultadosRequisicoes((Frame) owner, "Resultados");
		}else {
			return new DialogoResultadosRequisicoes((Dialog) owner, "Resultados");
		}
	}

	public DialogoResultadosRequisicoes(Dialog pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}
	
	public DialogoResultadosRequisicoes(Frame pai, String titulo) {
		super(pai, titulo);
		iniciar();
	}

	private JPanel panelExames = new JPanel(new BorderLayout());
	/**
	 * After normal painting, draws a 5-pixel-wide bar inside each tab, filled with the first
	 * colour Tipos gives for that tab's situation and outlined in black. For example, a tab at
	 * x=10, y=2 with height 30 gets its fill at (13,10), 5 by 19. Each tab component must be a
	 * Digitacao, as buscaExames adds them, or the cast fails.
	 */
	private JTabbedPane tabbedExames = new JTabbedPane() {
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			for(int i = 0; i< getTabCount();i++) {
				Digitacao digi = (Digitacao) tabbedExames.getComponentAt(i);
				Rectangle rec = getBoundsAt(i);
				if(digi == null || rec == null) {
					continue;
				}
				g.setColor(Tipos.getCorSituacaoExame(digi.getSituacao())[0]);
				g.fillRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
				g.setColor(Color.black);
				g.drawRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
			}
		}
	};
	
	/**
	 * setRequisicao adds three values per row (date, code, branch) although only two headers are
	 * named; buscaExames reads the third at COLUNA_FILIAL.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Data","Requisição"});
	private JTable tabelaRequisicoes = new JTable(modeloRequisicoes);
	private JPanel panelRequisicoes = ComponenteFactory.novoJPanelBorderLayout("Requisições",new JScrollPane(tabelaRequisicoes));
	static final int COLUNA_DATA = 0;
	static final int COLUNA_CODIGO = 1;
	static final int COLUNA_FILIAL = 2;

	private void iniciar() {
		setSize(new Dimension(720,550));
		setLocationRelativeTo(getParent());
		modeloRequisicoes.setColumnSize(new int[]{80,0},tabelaRequisicoes);
		tabelaRequisicoes.setDefaultRenderer(Object.class, new RenderDialogoResultadosRequisicoes());
		// Scroll layout keeps the tabs on one row with arrows instead of wrapping them when a
		// requisition has many exams.
		tabbedExames.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Only the OK button of the inherited dialog is left visible.
		getBotaoCancelar().setVisible(false);
		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new BorderLayout());
		panelRequisicoes.setPreferredSize(new Dimension(200,100));
		panelRequisicoes.setMinimumSize(panelRequisicoes.getPreferredSize());
		panelCentro.add(panelRequisicoes,BorderLayout.WEST);
		panelCentro.add(panelExames,BorderLayout.CENTER);
		// Each selection change reloads the exam tabs. A cleared selection gives -1, which
		// buscaExames ignores.
		tabelaRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				buscaExames(tabelaRequisicoes.getSelectedRow());
			}
		});
	}

	private void buscaExames(final int linha) {
		// Skips -1 and any row index the model no longer has, for example while it is being
		// cleared.
		if(linha >= 0 && tabelaRequisicoes.getRowCount() > linha) {
			Statement st = Conexao.getStatement();
			PreparedStatement ps = null;
			try {
				// Both values are trimmed and parsed as int below. A non-numeric value raises
				// NumberFormatException, which the catch reports.
				String filial = modeloRequisicoes.getValueAt(linha, COLUNA_FILIAL).toString();
				String requisicao = modeloRequisicoes.getValueAt(linha, COLUNA_CODIGO).toString();
				// pegaResultadoExame is a database function called for each row to get the stored
				// result. Rows flagged exr_excluido are left out, and tabs follow the page and
				// order from examematcoleta, then exam and material codes.
				StringBuilder buf = new StringBuilder(
						"select a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, c.mco_abreviatura, " +
						"pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_situacao ");
				buf.append("from examerequisicao a ");
				buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
				buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
				buf.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
				buf.append("where ");
				buf.append("  a.fil_codigo = ?");
				buf.append(" and a.req_codigo = ?");
				buf.append(" and a.exr_excluido = false ");
				buf.append(" order by ");
				buf.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ");
				// The plain statement from Conexao is used only to reach its connection.
				ps = st.getConnection().prepareStatement(buf.toString());
				ps.setInt(1, Integer.parseInt(filial.trim()));
				ps.setInt(2, Integer.parseInt(requisicao.trim()));
				ResultSet rs = ps.executeQuery();
				// Old tabs are dropped only once the query has run, so a query that throws leaves
				// the previous requisition's tabs in place.
				tabbedExames.removeAll();
				while(rs.next()) {
					Registro reg = new Registro(rs);
					Digitacao dig = new Digitacao();
					dig.carregarCampos(reg.getString("exr_resultado"));
					dig.exibirBotaoFechar(false);
					dig.exibirBotaoImprimir(false);
					dig.exibirBotaoSalvar(false);
					dig.exibirBotaoSalvarParcial(false);
					dig.exibirCheckBoxImprimir(false);
					dig.setCodigoExame(reg.getString("exa_codigo"));
					dig.setCodigoMaterialColeta(reg.getInt("mco_codigo"));
					dig.setSituacao(reg.getString("exr_situacao"));
					tabbedExames.add(dig,getTituloAba(reg));
				}
				// The panel is emptied now, and the pane is re-added later on the event thread,
				// then revalidated and repainted so the new tabs are laid out.
				panelExames.removeAll();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						panelExames.add(tabbedExames,BorderLayout.CENTER);
						panelExames.revalidate();
						panelExames.repaint();
					}
				});
			} catch(Exception e) {
				ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"DialogoResultadosRequisicoes: 155");
			} finally {
				// The ResultSet is not closed directly; under JDBC, closing its statement closes
				// it.
				fecharPreparedStatement(ps);
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * Seta o código e a filial da requisição para exibição dos resultados.
	 * @param owner Frame ou Dialog pai da tela
	 * @param filial Filial da requisição
	 * @param requisicao Número da requisição
	 * @return Verdadeiro se obteve a requisição do banco de dados.
	 */
	public boolean setRequisicao(final Window owner, final String filial, final String requisicao) {
		// Clearing first means a lookup that finds nothing, or fails, leaves an empty table.
		modeloRequisicoes.clear();
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		try {
			// The returned codes become req_codigo values. With exactly one code, the requested
			// number is bound as the second parameter. Otherwise the codes are written into an IN
			// list, so 101 and 102 give "req_codigo in (101 , 102)" and only the branch is bound.
			Integer guias[] = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
			StringBuilder buf = new StringBuilder("select req_codigo, req_data, fil_codigo ");
			buf.append("from requisicao "); 
			buf.append(" where fil_codigo = ?");
			if( guias.length == 1 ){
				buf.append(" and req_codigo = ?");
			}else{
				buf.append(" and req_codigo in (");
				for(int i = 0; i < guias.length; i++){
					if( i>0 ) buf.append(" , ");
					buf.append( String.valueOf(guias[i]) );
				}
				buf.append(") ");
			}
			// Newest date and time come first, so row 0, selected below, is the most recent
			// requisition.
			buf.append(" order by req_data desc, req_hora desc, req_codigo ");
			ps = st.getConnection().prepareStatement(buf.toString());
			ps.setInt(1, Integer.parseInt(filial.trim()));
			if( guias.length == 1 ){
				ps.setInt(2, Integer.parseInt(requisicao.trim()));
			}
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				modeloRequisicoes.addLine(new String[] {
					Funcoes.formataData(rs.getDate("req_data")),
					rs.getString("req_codigo"),
					rs.getString("fil_codigo")
				});
			}
			if(modeloRequisicoes.getRowCount() > 0) {
				// Selecting row 0 fires the selection listener, so the first requisition's exams
				// load before true is returned.
				tabelaRequisicoes.setRowSelectionInterval(0, 0);
				ScreenUtil.requisitarFoco(tabelaRequisicoes);
				return true;
			}
			// owner serves only as the parent of this warning. The method then falls through to
			// return false, as it also does after an exception.
			Funcoes.mensagem(owner,"Requisição não localizada",JOptionPane.WARNING_MESSAGE);
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"DialogoResultadosRequisicoes: 85");
		} finally {
			fecharPreparedStatement(ps);
			Conexao.fecharStatement(st);
		}
		return false;
	}

	/**
	 * Null-safe close that discards SQLException, so the callers' following statement close still
	 * runs.
	 */
	private static void fecharPreparedStatement(final PreparedStatement ps) {
		if(ps != null) {
			try {
				ps.close();
			} catch(SQLException e) {
			}
		}
	}

	/**
	 * Builds a three-line HTML tab title: the exam code with the material abbreviation in red,
	 * then the material description, then the situation name. A null Registro gives an empty
	 * title.
	 */
	private String getTituloAba(final Registro reg) {
		StringBuilder str = new StringBuilder();
		if(reg != null) {
			str.append("<html><font size=2>");
			str.append(reg.getValor("exa_codigo"));
			str.append(" (<font color=#FF0000>");
			str.append(reg.getValor("mco_abreviatura"));
			str.append("</font>)<br>");
			// exr_descricaomaterial is used unless it is blank, otherwise mco_descricao. Each
			// lower line is cut to 14 characters, so a 20-character description keeps its first
			// 14.
			String tmp = reg.getString("exr_descricaomaterial").trim().length() == 0? reg.getString("mco_descricao") : reg.getString("exr_descricaomaterial");
			str.append(tmp.length() > 14? tmp.substring(0,14) : tmp);
			str.append("<br>");
			tmp = Tipos.tipoSituacaoExame(reg.getString("exr_situacao"));
			str.append(tmp.length() > 14? tmp.substring(0,14) : tmp);
			str.append("</font></html>");
		}
		return str.toString();
	}
}
