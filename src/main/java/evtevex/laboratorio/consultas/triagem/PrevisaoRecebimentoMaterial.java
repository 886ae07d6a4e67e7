/*
 * Builds a Swing query screen that compares, day by day over a date range, how much material each
 * convenio was expected to deliver with how much was sent and how much was received, grouped by
 * route. buscaDadosConvenios expands each convenio's stored weekday quantities into seven
 * DadosConvenio entries. buscarRotas feeds those entries in batches to SQL queries that walk the
 * date range one day at a time, and groups each qualifying row into an ArrayRotas of DetalhesRota
 * per route and date, each holding per-convenio figures in a DetalhesConvenioRota.
 * carregaDadosDiaSemana turns the result into one DiasSemana card per weekday plus a
 * TotalDiasSemana card in the shared listaDiasSemana, which desenhaDiasSemana lays out after a
 * search and on every resize. Clicking an enabled weekday card shows its Rotas cards in a
 * PainelDetalhesDiaSemana, and clicking a route card opens the modal TelaDetalhesConvenioRota
 * table.
 */
package evtevex.laboratorio.consultas.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.RotaService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Uses only the new and close actions of the inherited FrmCadPadrao form; it listens to its own
 * buttons through actionPerformed and to the start and end of background threads through
 * ThreadFinalizadaListener.
 */
public class PrevisaoRecebimentoMaterial  extends FrmCadPadrao implements ActionListener, ThreadFinalizadaListener {
	private JPanel panelPrinc = new JPanel(new BorderLayout());
	private JPanel panelFiltro = new JPanel(new GridBagLayout());
	private JPanel panelDiasSemana = new JPanel(new GridBagLayout());
	private JPanel panelRotas = new JPanel();
	
	/**
	 * Each filter receives a fil_codigo condition built once from Variaveis.filialPadrao when the
	 * field is initialised, so the lookups list only records of the filial in effect when the
	 * screen was created.
	 */
	private CheckItemFiltro itemRota = new CheckItemFiltro("Rota", "Filtrar", "Filtrando rotas", "fil_codigo = "+Variaveis.filialPadrao);
	private CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = "+Variaveis.filialPadrao);

    private JLabel labelDataInicial = new JLabel("Dt. Inicial: ");
    private JLabel labelDataFinal = new JLabel("Dt. Final:");
    private JLabel labelTextoInicial = new JLabel("Selecione um dia da semana");
    private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
    private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private JButton buttonConsultar = new JButton("Consultar");
	private JButton buttonDataInicial = new JButton();
	private JButton buttonDataFinal = new JButton();

	/**
	 * Fixed card widths in pixels; besides sizing the Rotas and DiasSemana cards, they are divided
	 * into the available width, with 15 and 10 pixels added for spacing, to decide how many cards
	 * fit on one grid row.
	 */
	private int LARGURA_PANEL_ROTA = 140;
	private int LARGURA_PANEL_DIA_SEMANA = 110;
	/**
	 * True while a background thread reported by threadIniciada is running; controlaCampos then
	 * disables every filter input and the close button.
	 */
	private boolean isPesquisando = false;
	/**
	 * After carregaDadosDiaSemana this holds eight cards: the weekdays with dow 0 to 6 in order,
	 * followed by the TotalDiasSemana card. It stays null until the first draw, when
	 * desenhaDiasSemana fills it with empty, disabled cards.
	 */
	ArrayList<DiasSemana> listaDiasSemana = null;
	
	/**
	 * Wires the screen in this order: resize listener, description bar, button bar, date controls,
	 * panel nesting, then montaPainelFiltro and controlaCampos. No query runs here; the first week
	 * cards come from the resize listener once the panel has a width.
	 */
	@SuppressWarnings("serial")
	public PrevisaoRecebimentoMaterial() {

		// The number of week cards per row depends on the panel width, so the grid is rebuilt on
		// every resize; this listener also produces the first drawing, when the panel is first
		// laid out with a real size.
		panelDiasSemana.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				desenhaDiasSemana();
			}
		});

		Funcoes.criaBarraDescricao(this, "Previsão de Recebimento de Material", "Visualização das rotas e quantidades por data.", "consultas/previsao_material.jpg");
		
		// Only new and close are offered on this query screen, so the other inherited buttons are
		// taken off the bar.
		painelBotoes.remove(botaoEditar);
		painelBotoes.remove(botaoSalvar);
		painelBotoes.remove(botaoExcluir);
		painelBotoes.remove(botaoCancelar);

		// The calendar buttons are pinned at 20 by 20 pixels so GridBagLayout does not stretch
		// them, and they are not focusable, so Tab moves straight between the date fields.
		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(new Dimension(20, 20));
		buttonDataInicial.setMaximumSize(new Dimension(20, 20));
		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		buttonDataFinal.setMinimumSize(new Dimension(20, 20));
		buttonDataFinal.setMaximumSize(new Dimension(20, 20));
		buttonDataInicial.setFocusable(false);
		buttonDataFinal.setFocusable(false);
		Funcoes.imagemPesquisa(buttonDataInicial);
		Funcoes.imagemPesquisa(buttonDataFinal);
		buttonDataInicial.addActionListener(this);
		buttonDataFinal.addActionListener(this);
		
		// One adapter instance serves both date fields and tells them apart by the event source.
		AdaptadorTecla aux = new AdaptadorTecla();
		textDataInicial.addKeyListener(aux);
		textDataFinal.addKeyListener(aux);

		panelFiltro.setBorder(new TitledBorder("Filtro"));
		panelFiltro.setPreferredSize(new Dimension(180, 100));
		
		panelDiasSemana.setBorder(new TitledBorder("Dias da Semana"));
		panelDiasSemana.setOpaque(true);
		panelDiasSemana.setBackground(Color.WHITE);

		panelRotas.setBorder(new TitledBorder("Rotas"));
		
		// Filters sit on the left; the right side stacks the week cards above the route area.
		painelCentral.setLayout(new BorderLayout());
		painelCentral.add(panelFiltro, BorderLayout.WEST);
		painelCentral.add(panelPrinc, BorderLayout.CENTER);
		
		panelPrinc.add(panelDiasSemana, BorderLayout.NORTH);
		panelPrinc.add(panelRotas, BorderLayout.CENTER);
		panelRotas.setLayout(new BorderLayout());
		labelTextoInicial.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder shown until the first search empties the route area; after a search the area
		// stays empty until a weekday card is clicked.
		panelRotas.add(labelTextoInicial, BorderLayout.CENTER);
		
		// The filter panel has to exist before controlaCampos runs, because that method enables or
		// disables the components added here.
		montaPainelFiltro();
		controlaCampos();
	}

	/**
	 * Lays out the filter column on a three-column grid: the two lookup filters span all columns,
	 * each date row holds its label, a field that takes the extra width through weightx 1, and its
	 * calendar button, Consultar is anchored right, and a trailing empty label with weighty 1
	 * takes the leftover height so everything stays at the top.
	 */
	private void montaPainelFiltro() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;

		c.gridwidth = 3;
		itemConvenio.setDados("convenios", new String[]{"con_codigo","con_fantasia"}, new String[]{"Código", "Fantasia Convênio"}, new int[]{70, 0});
		itemConvenio.setColunaHint(1);
		panelFiltro.add(itemConvenio, c);

		c.gridy++;
		itemRota.setDados("rota", new String[]{"rot_codigo","rot_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemRota.setColunaHint(1);
		panelFiltro.add(itemRota, c);
		
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panelFiltro.add(labelDataInicial, c);
        c.gridx++;
        c.weightx = 1.0;
        panelFiltro.add(textDataInicial, c);
        c.gridx++;
        c.weightx = 0.0;
        panelFiltro.add(buttonDataInicial, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        panelFiltro.add(labelDataFinal, c);
        c.gridx++;
        c.weightx = 1.0;
        panelFiltro.add(textDataFinal, c);
        c.gridx++;
        c.weightx = 0.0;
        panelFiltro.add(buttonDataFinal, c);

        c.gridy++;
        c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 3;
		c.weightx = 0.0;
		buttonConsultar.setMnemonic('C');
		buttonConsultar.setPreferredSize(new Dimension(100, 20));
		buttonConsultar.setMinimumSize(new Dimension(100, 20));
		buttonConsultar.addActionListener(this);
		panelFiltro.add(buttonConsultar, c);

		c.gridy++;
		c.weighty = 1.0;
		panelFiltro.add(new JLabel(), c);
	}
	
	/**
	 * F2 in either date field opens its calendar by clicking the matching button, which then goes
	 * through actionPerformed exactly like a mouse click; other keys are left to the field.
	 */
	class AdaptadorTecla extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_F2) {
				if(e.getSource() == textDataInicial) {
					buttonDataInicial.doClick();
				} else if(e.getSource() == textDataFinal) {
					buttonDataFinal.doClick();
				}
			} 
		}
	}

	/**
	 * Resets the filters and dates and replaces the week cards with empty, disabled ones. It does
	 * not redraw the week panel; the new cards appear on the next call to desenhaDiasSemana, from
	 * a resize or a search.
	 */
	private void limparCampos() {
		itemConvenio.clear();
		itemRota.clear();
		
		textDataFinal.clear();
		textDataInicial.clear();
		carregaDadosDiaSemana(new ArrayRotas(), false);
	}
	
	/**
	 * Inputs are enabled only when the inherited status is not 1 and no thread is running; the
	 * close button depends on the running flag alone, so the screen cannot be closed during a
	 * search but can be closed in status 1.
	 */
	private void controlaCampos() {
		boolean habilita = (getStatus() != 1 && !isPesquisando);

		itemConvenio.setEnabled(habilita);
		itemRota.setEnabled(habilita);

		textDataInicial.setEnabled(habilita);
		textDataFinal.setEnabled(habilita);
		
		buttonConsultar.setEnabled(habilita);
		buttonDataInicial.setEnabled(habilita);
		buttonDataFinal.setEnabled(habilita);
		
		botaoFechar.setEnabled(!isPesquisando);
	}
	
	/**
	 * Starts a fresh query: clears everything, sets status 2 and only then calls controlaCampos,
	 * so the enabling rule sees the new status; focus then moves to the convenio filter.
	 */
	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();

		ScreenUtil.requisitarFoco(itemConvenio);
	}

	@Override
	@Deprecated
	public void cancelar() {
	}

	/**
	 * Only hides the window with setVisible(false); its components and the last results stay in
	 * memory for the next time it is shown.
	 */
	@Override
	public void fechar() {
		setVisible(false);
	}

	@Override
	@Deprecated
	public void salvar() {

	}

	@Override
	@Deprecated
	public void excluir() {

	}

	@Override
	@Deprecated
	public boolean validaCampos() {
		return false;
	}

	@Override
	@Deprecated
	public void editar() {

	}

	/**
	 * Handles the three filter buttons. Consultar needs both dates and stops at the first missing
	 * one, warning and moving focus to that field; each calendar button opens the Funcoes date
	 * picker for its field inside the field's parent panel.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonConsultar) {
			if(Funcoes.textoVazio(textDataInicial)) {
				Funcoes.mensagem(this, "Informe uma data inicial.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataInicial);
			} else if(Funcoes.textoVazio(textDataFinal)) {
				Funcoes.mensagem(this, "Informe uma data final.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataFinal);
			} else {
				// A new titled border is set because clicking a weekday card renames the title to
				// that day; the route area is then emptied, so the placeholder disappears.
				panelRotas.setBorder(BorderFactory.createTitledBorder("Rotas"));
				panelRotas.removeAll();
				buscarRotas();
			}
		} else if(e.getSource() == buttonDataInicial) {
			Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);
		} else if(e.getSource() == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
		}
	}

	/**
	 * Runs the whole search synchronously in the button handler: loads the weekday quantities per
	 * convenio, builds the convenio and route clauses, queries in batches, groups rows into an
	 * ArrayRotas, then rebuilds and redraws the week cards. On a query failure it hides the
	 * splash, reports the error and returns, leaving the previous week cards in place.
	 */
	@SuppressWarnings("deprecation")
	private void buscarRotas() {
		ArrayList<DadosConvenio> listaDadosConvenios = buscaDadosConvenios();
		StringBuilder bufConv = new StringBuilder();
		// Both dates are converted to the yyyy-MM-dd pattern and passed through textoLiteral
		// because they are pasted, several times per query, inside quoted date literals of the SQL
		// text.
		String dataInicial = textoLiteral(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()));
		String dataFinal = textoLiteral(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()));
		
		StringBuilder auxConv = new StringBuilder();
		// A null selection leaves the clause out, so every convenio of the filial is considered;
		// each selected code is quoted and escaped, with commas between items but not after the
		// last.
		String[] convenios = itemConvenio.getSelecionados();
		if(convenios != null) {
			auxConv.append(" and con.con_codigo in (");
			for(int i=0; i<convenios.length; i++) {
				auxConv.append("'");
				auxConv.append(textoLiteral(convenios[i]));
				auxConv.append("'");
				if(i<(convenios.length-1))
					auxConv.append(", ");
			}
			auxConv.append(")");
		}
		StringBuilder auxRota = new StringBuilder();
		// The route filter is tested against the route stored on the convenio row, con.rot_codigo.
		String[] rotas = itemRota.getSelecionados();
		if(rotas != null) {
			auxRota.append(" and con.rot_codigo in (");
			for(int i=0; i<rotas.length; i++) {
				auxRota.append("'");
				auxRota.append(textoLiteral(rotas[i]));
				auxRota.append("'");
				if(i<(rotas.length-1))
					auxRota.append(", ");
			}
			auxRota.append(")");
		}
		
		// The splash stays up across all batches and is hidden on both the error path and the
		// normal end.
		SplashMensagem splash = SplashMensagem.getInstancia(this);
		splash.mostrar("Pesquisando. Aguarde...");
		
		// Collects the rows of every batch; rows from different batches that share route and date
		// end up in the same DetalhesRota.
		ArrayRotas arrayRotas = new ArrayRotas();
		// consulta em lotes de até 100 registros de previsão por convênio/dia
		for(int i=0; i<listaDadosConvenios.size();) {
			// i advances across batches while j counts entries in the current one. Each convenio
			// contributes seven entries, so 30 convenios give 210 entries, sent as batches of 100,
			// 100 and 10, which means three queries.
			int j=0;
			for(; i<listaDadosConvenios.size() && j<100; i++, j++) {
				// Each entry becomes a one-row select of literal weekday, quantity and convenio
				// code; UNION joins them into the derived table pre, with no UNION before the
				// first entry.
				if(j > 0) {
					bufConv.append(" UNION ");
				}
				bufConv.append(" select ").append(listaDadosConvenios.get(i).diaSemana).append(" as dow ");
				bufConv.append(" ,").append(listaDadosConvenios.get(i).qtde).append(" as qtde ");
				bufConv.append(" ,").append(listaDadosConvenios.get(i).codigoConvenio).append(" as con_codigo ");
			}
			StringBuilder buf = new StringBuilder();
			// The outer query walks day offsets from the initial date and computes each day's
			// weekday with EXTRACT(DOW), where 0 is Sunday, the same numbering used by
			// buscaDadosConvenios and getExtenso.
			buf.append(" select EXTRACT(DOW from date '").append(dataInicial).append("' + numero) as dow ");
			buf.append("       ,date '").append(dataInicial).append("' + numero as data ");
			buf.append("       ,con.rot_codigo as rota ");
			buf.append("       ,con.con_codigo as convenio ");
			// Sent counts distinct support box codes of loteapoio on that day and received counts
			// distinct identified material codes returned that day, so rows multiplied by the
			// joins do not inflate either count.
			buf.append("       ,COUNT(distinct lot.lot_caixaapoio) as qtdeEnviada ");
			buf.append("       ,COUNT(distinct midr.mid_codigo) as qtdeRecebida ");
			// Expected quantity minus the quantity in convenioignorarecebimento for that day,
			// floored at zero: expected 5 with 2 ignored gives 3, with 7 ignored gives 0, and with
			// no ignore row COALESCE keeps 5.
			buf.append("       ,CASE WHEN (COALESCE(pre.qtde, 0) - COALESCE(cir.cir_quantidade, 0) < 0) THEN 0 ELSE (COALESCE(pre.qtde, 0) - COALESCE(cir.cir_quantidade, 0)) END as qtde ");
			buf.append("       ,pre.qtde - COUNT(distinct lot.lot_caixaapoio) as difEnviada ");
			buf.append("       ,pre.qtde - COUNT(distinct midr.mid_codigo) as difRecebida ");
			// Subtracting two dates yields a whole number of days, so an end date six days after
			// the start gives offsets 0 to 6 and seven rows; an end date before the start gives no
			// rows.
			buf.append("  from generate_series(0, date '").append(dataFinal).append("' - date '").append(dataInicial).append("') numero ");
			// Joining on weekday pairs each day with the batch entries for that weekday, so a
			// convenio appears on a day only through the batch holding its entry for that weekday.
			buf.append("  left join (").append(bufConv.toString()).append(") pre on pre.dow = EXTRACT(DOW from date '").append(dataInicial).append("' + numero) ");
			// Limited to the default filial and to convenios present in the current batch.
			buf.append("  left join convenios con on con.fil_codigo = ").append(Variaveis.filialPadrao).append(" and pre.con_codigo = con.con_codigo ");
			// Material sent by the convenio on that same day; midr then keeps only items of that
			// shipment whose return date is also that day.
			buf.append("  left join materialenviado men on con.fil_codigo = men.fil_codigo and con.con_codigo = men.con_codigo and cast(men.men_datahora as date) = date '").append(dataInicial).append("' + numero ");
			buf.append("  left join materialidentificado midr on men.fil_codigo = midr.fil_codigo and men.men_codigo = midr.men_codigo and cast(midr.mid_dataretorno as date) = date '").append(dataInicial).append("' + numero ");
			// Support batches of the convenio created on that day feed the sent count.
			buf.append("  left join loteapoio lot on con.fil_codigo = lot.fil_codigo and con.con_codigo = lot.con_codigo and cast(lot.lot_datahora as date) = date '").append(dataInicial).append("' + numero ");
			// Splits lot_caixaapoio into consecutive fixed-width segments using the
			// MaterialIdentificadoBean widths: with widths F, C and M, the filial is characters 1
			// to F, the cell F+1 to F+C and the material F+C+1 to F+C+M, each compared with the
			// text form of its column.
			buf.append("  left join materialidentificado mide on substring(lot.lot_caixaapoio, 1, "+MaterialIdentificadoBean.QTDE_CARAC_FILIAL+") = text(mide.fil_codigo) ");
			buf.append("            and substring(lot.lot_caixaapoio, "+(MaterialIdentificadoBean.QTDE_CARAC_FILIAL+1)+", "+MaterialIdentificadoBean.QTDE_CARAC_CELULA+") = text(mide.cel_codigo) ");
			buf.append("            and substring(lot.lot_caixaapoio, "+(MaterialIdentificadoBean.QTDE_CARAC_FILIAL+MaterialIdentificadoBean.QTDE_CARAC_CELULA+1)+", "+MaterialIdentificadoBean.QTDE_CARAC_MATERIAL+") = text(mide.mid_codigo) ");
			buf.append("  left join convenioignorarecebimento cir on con.fil_codigo = cir.fil_codigo and con.con_codigo = cir.con_codigo and cir.cir_data = (date '").append(dataInicial).append("' + numero) ");
			// Days with no matching batch entry leave con null, and this condition drops them, so
			// only days where some convenio has an entry for that weekday remain.
			buf.append(" where con.rot_codigo IS NOT NULL ");
			buf.append(auxConv.toString());
			buf.append(auxRota.toString());
			// Rows are grouped per day offset and convenio together with route and quantities, and
			// ordered by date, route and convenio within each batch.
			buf.append(" group by numero.numero ");
			buf.append("      ,con.con_codigo ");
			buf.append("      ,qtde ");
			buf.append("      ,con.rot_codigo ");
			buf.append("      ,cir.cir_quantidade ");
			buf.append(" order by data ");
			buf.append("         ,rota ");
			buf.append("         ,convenio ");
			
			try {
				ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
				while(rs.next()) {
					// For every row the route and convenio objects are fetched again through new
					// service instances, two lookups per row.
					RotaVO rota = (RotaVO) new RotaService().getVO(Variaveis.filialPadrao, rs.getString("rota")); 
					ConvenioVO convenio = (ConvenioVO) new ConvenioService().getVO(Variaveis.filialPadrao, rs.getString("convenio"));
					// Rows where expected, sent and received are all zero are skipped, so such a
					// route and day produces no card.
					if(rs.getInt("qtde") > 0 || rs.getInt("qtdeenviada") > 0 || rs.getInt("qtderecebida") > 0)
						arrayRotas.adicionaRota(rota, rs.getDate("data"), rs.getInt("dow"), convenio, rs.getInt("qtde"), rs.getInt("qtdeenviada"), rs.getInt("qtderecebida"));
				}
			} catch (Exception e) {
				// Any failure ends the whole search and discards the rows gathered by earlier
				// batches.
				splash.apagar();
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar rotas. - "+e.getMessage(), e.getStackTrace());
				return;
			}
			// Emptied so the next batch starts a fresh UNION instead of repeating the previous
			// entries.
			bufConv.setLength(0);
		}
		// carregaDadosDiaSemana has to run before desenhaDiasSemana, because drawing only places
		// the cards already in listaDiasSemana.
		splash.apagar();
		carregaDadosDiaSemana(arrayRotas, true);
		desenhaDiasSemana();
	}
	
	/**
	 * Rebuilds listaDiasSemana in place: one DiasSemana per weekday 0 to 6, each keeping only the
	 * routes of its weekday, then a TotalDiasSemana with the sums of the seven days. With ativar
	 * false every card is disabled and gray.
	 */
	private void carregaDadosDiaSemana(ArrayRotas arrayRotas, boolean ativar) {
		Integer totalPrevisto = 0;
		Integer totalEnviado = 0;
		Integer totalRecebido = 0;
		Integer totalDevedor = 0;
		
		if(listaDiasSemana == null) {
			listaDiasSemana = new ArrayList<PrevisaoRecebimentoMaterial.DiasSemana>();
		} else {
			listaDiasSemana.clear();
		}
		
		for(int i=0; i<=6; i++) {
			DiasSemana dia = new DiasSemana(i, arrayRotas, ativar);
			listaDiasSemana.add(dia);
			if(dia != null) {
				totalPrevisto += dia.previsto;
				totalEnviado += dia.enviado;
				totalRecebido += dia.recebido;
			}
		}
		
		// Owed total is expected minus received: 40 expected and 35 received gives 5, shown as
		// owed, while 40 and 42 gives minus 2, shown as 2 in excess.
		totalDevedor = totalPrevisto - totalRecebido;
		TotalDiasSemana total = new TotalDiasSemana(totalPrevisto, totalRecebido, totalEnviado, totalDevedor, ativar);
		listaDiasSemana.add(total);
	}

	/**
	 * Places the cards of listaDiasSemana in a grid whose column count comes from the panel width,
	 * wrapping when a row is full. The panel is cleared first, so if it is still too narrow for
	 * one card it stays empty until the next resize.
	 */
	private void desenhaDiasSemana() {
		panelDiasSemana.removeAll();
		if(listaDiasSemana == null) {
			carregaDadosDiaSemana(new ArrayRotas(), false);
		}

		// Each card takes its width plus 10 pixels: a 500 pixel panel gives 500 / 120 = 4 columns,
		// so the eight cards form two rows of four; a 1000 pixel panel gives 8 columns and one
		// row.
		int qtde = panelDiasSemana.getWidth() / (LARGURA_PANEL_DIA_SEMANA+10);
		if(qtde == 0) return;
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 5, 1, 5);
		
		for(int i=0; i<listaDiasSemana.size(); i++) {
			DiasSemana dia = listaDiasSemana.get(i); 
			if(dia != null) {
				panelDiasSemana.add(dia, c);
				
				// After every qtde-th card the column resets to 0 and the row moves down one.
				if( ((i+1) % qtde) == 0) {
					c.gridx = 0;
					c.gridy++;
				} else {
					c.gridx++;
				}
			}
		}
		
		// An empty label with both weights at 1 takes the spare space below and to the right,
		// keeping the cards packed in the top-left corner.
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = qtde;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelDiasSemana.add(new JLabel(), c);

		// revalidate and repaint are needed because components were swapped after the panel was
		// laid out.
		panelDiasSemana.revalidate();
		panelDiasSemana.repaint();
	}
	
	/**
	 * Scrollable view of the routes of one weekday, shown in the route area when a day card is
	 * clicked; it keeps its own copy of the route list and lays out one Rotas card per route and
	 * date.
	 */
	class PainelDetalhesDiaSemana extends JScrollPane {
		JPanel panelRotas = null;
		ArrayRotas rotas = new ArrayRotas();

		public PainelDetalhesDiaSemana(ArrayRotas rotasParam) {
			super(new JPanel(new GridBagLayout()));
			// The panel passed to super becomes the viewport view, so it is read back here as the
			// container for the cards.
			panelRotas = (JPanel) getViewport().getView();
			panelRotas.setBackground(Color.WHITE);
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

			separaRotas(rotasParam);
			// Cards are laid out only in this resize handler, so they appear when the scroll pane
			// first gets its size in the route area and are rearranged on every later size change.
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					if(rotas != null)
						mostraDadosRotas();
				}
			});
		}

		/**
		 * Copies every DetalhesRota of the argument into this panel's own ArrayRotas, keeping
		 * their order.
		 */
		private void separaRotas(ArrayRotas arrayRotas) {
			for(int i=0; i<arrayRotas.size(); i++) {
				Rotas aux = new Rotas(arrayRotas.get(i));
				if(aux != null) {
					rotas.adicionaRota(arrayRotas.get(i));
				}
			}
		}
		
		/**
		 * Rebuilds the grid of route cards, or shows a centred message when the weekday has no
		 * routes; in that case the layout is switched to BorderLayout.
		 */
		private void mostraDadosRotas() {
			panelRotas.removeAll();
			if(rotas != null && rotas.size() > 0) {
				// Each card takes 140 plus 15 pixels, so a 700 pixel scroll pane gives 700 / 155 =
				// 4 columns; the width includes the vertical scroll bar, which is always shown.
				int qtde = this.getWidth() / (LARGURA_PANEL_ROTA+15);
				GridBagConstraints c = new GridBagConstraints();
				c.anchor = GridBagConstraints.WEST;
				c.fill = GridBagConstraints.NONE;
				c.gridheight = 1;
				c.gridwidth = 1;
				c.gridx = 0;
				c.gridy = 0;
				c.insets = new Insets(5, 5, 5, 5);
				
				for(int i=0; i<rotas.size(); i++) {
					// A fresh Rotas card is built on every redraw, so each resize replaces the
					// previous cards.
					Rotas aux = new Rotas(rotas.get(i));
					if(aux != null) {
						panelRotas.add(aux, c);
						
						if( ((i+1) % qtde) == 0) {
							c.gridx = 0;
							c.gridy++;
						} else {
							c.gridx++;
						}
					}
				}
				
				c.gridy++;
				c.gridx = 1;
				c.gridwidth = qtde;
				c.weightx = 1.0;
				c.weighty = 1.0;
				panelRotas.add(new JLabel(), c);
			} else {
				panelRotas.setLayout(new BorderLayout());
				JLabel labelAux = new JLabel("Nenhuma rota para o dia da semana");
				labelAux.setHorizontalAlignment(SwingConstants.CENTER);
				panelRotas.add(labelAux, BorderLayout.CENTER);
			}
			
			panelRotas.revalidate();
			panelRotas.repaint();
		}
	}
	
	/**
	 * Card for one weekday showing expected, sent, received and owed or excess quantities, with a
	 * background image that reflects whether every route of that weekday received exactly what was
	 * expected. Clicking an enabled card shows its routes in the route area and marks it as
	 * selected.
	 */
	@SuppressWarnings("serial")
	class DiasSemana extends JPanel {
		protected JLabel labelDiaSemana = new JLabel();
		protected JLabel labelPrevisto = new JLabel("Previsto: ");
		protected JLabel labelDevedor = new JLabel("Devedor: ");
		protected JLabel labelEnviado = new JLabel("Enviado: ");
		protected JLabel labelRecebido = new JLabel("Recebido: ");
		protected JLabel labelVlrPrevisto = new JLabel();
		protected JLabel labelVlrDevedor = new JLabel();
		protected JLabel labelVlrEnviado = new JLabel();
		protected JLabel labelVlrRecebido = new JLabel();
		/**
		 * Draws the image vertically centred at the left edge and then only the children, so the
		 * panel's own background and border are not painted.
		 */
		protected JPanel panelDados = new JPanel(new GridBagLayout()) {
			@Override
			public void paint(Graphics g) {
				g.drawImage(image, 0, (this.getHeight()-image.getHeight(null))/2, null);
				super.paintChildren(g);
			}
		};

		/**
		 * Totals gathered by preencheDadosRotas from the routes whose dow matches this card;
		 * devedor is expected minus received.
		 */
		private Integer dow = null;
		private ArrayRotas rotas = null;
		private Integer previsto = 0;
		private Integer enviado = 0;
		private Integer recebido = 0;
		private Integer devedor = 0;

		/**
		 * isOk turns false when any route of the day has expected different from received;
		 * isEnabled starts from the constructor argument and is cleared when no route falls on
		 * this weekday; isSelected keeps the border when the mouse leaves.
		 */
		boolean isOk = true;
		boolean isEnabled = false;
		boolean isSelected = false;

		protected Image image = null;
		
		public DiasSemana(Integer dow, ArrayRotas todasRotas, boolean isEnabledParam) {
			this.dow = dow;
			this.isEnabled = isEnabledParam;
			
			setOpaque(false);
			setBackground(Color.WHITE);
			setMinimumSize(new Dimension(LARGURA_PANEL_DIA_SEMANA, 80));
			setPreferredSize(new Dimension(LARGURA_PANEL_DIA_SEMANA, 80));
			setMaximumSize(new Dimension(LARGURA_PANEL_DIA_SEMANA, 80));
			this.rotas = new ArrayRotas();
			
			// Has to run before the tooltip and image are chosen, because it sets isOk and may
			// clear isEnabled.
			preencheDadosRotas(todasRotas);

			if(isEnabled) {
				if(isOk) {
					setToolTipText("Materiais recebidos");
				} else {
					setToolTipText("Devendo material");
				}
			}
			
			// Enabled cards use the on or off image according to isOk; disabled cards use the dis
			// image.
			if(isEnabled) {
				if(this.isOk) {
					image = ImagemUtils.carregaImagemEvtevex("logistica_on.jpg").getImage();
				} else {
					image = ImagemUtils.carregaImagemEvtevex("logistica_off.jpg").getImage();
				}
			} else {
				image = ImagemUtils.carregaImagemEvtevex("logistica_dis.jpg").getImage();
			}

			setLayout(new FlowLayout(FlowLayout.CENTER));
			
			Color corFundo = new Color(255, 255, 255, 200);
			Color corFundoDevedor = new Color(255, 0, 0, 150);
			Color corFundoSobra = new Color(0, 255, 0, 150);
			
			labelDiaSemana.setText(getExtenso());
			labelDiaSemana.setHorizontalAlignment(SwingConstants.CENTER);
			labelDiaSemana.setVerticalAlignment(SwingConstants.CENTER);
			labelDiaSemana.setFont(labelDiaSemana.getFont().deriveFont(labelDiaSemana.getFont().getSize() + 2));
			labelDiaSemana.setFont(labelDiaSemana.getFont().deriveFont(Font.BOLD));
			labelDiaSemana.setOpaque(true);
			labelDiaSemana.setBackground(Color.WHITE);

			labelPrevisto.setText("Previsto: ");
			labelPrevisto.setHorizontalAlignment(SwingConstants.LEFT);
			labelPrevisto.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelPrevisto.setOpaque(true);
			
			labelVlrPrevisto.setText(previsto.toString());
			labelVlrPrevisto.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrPrevisto.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelVlrPrevisto.setOpaque(true);

			labelDevedor.setText("Devedor: ");
			// Positive owed shows red as Devedor, negative shows green as Excedente without the
			// sign, zero shows 0: expected 12 and received 15 give devedor -3 and display
			// Excedente: 3. Disabled cards use light gray instead.
			if(this.devedor > 0) {
				labelDevedor.setBackground(isEnabled ? corFundoDevedor : Color.LIGHT_GRAY);
				labelVlrDevedor.setText(devedor.toString());
			} else if(this.devedor < 0) {
				labelDevedor.setBackground(isEnabled ? corFundoSobra : Color.LIGHT_GRAY);
				labelDevedor.setText("Excedente: ");
				Integer aux = this.devedor * -1;
				labelVlrDevedor.setText(aux.toString());
			} else {
				labelVlrDevedor.setText("0");
			}
			labelDevedor.setHorizontalAlignment(SwingConstants.LEFT);
			labelDevedor.setOpaque(true);

			labelVlrDevedor.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrDevedor.setOpaque(true);
			
			labelEnviado.setText("Enviado: ");
			labelEnviado.setHorizontalAlignment(SwingConstants.LEFT);
			labelEnviado.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelEnviado.setOpaque(true);
			
			labelVlrEnviado.setText(enviado.toString());
			labelVlrEnviado.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrEnviado.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelVlrEnviado.setOpaque(true);

			labelRecebido.setText("Recebido: ");
			labelRecebido.setHorizontalAlignment(SwingConstants.LEFT);
			labelRecebido.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelRecebido.setOpaque(true);

			labelVlrRecebido.setText(recebido.toString());
			labelVlrRecebido.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrRecebido.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelVlrRecebido.setOpaque(true);

			setLayout(new BorderLayout());
			add(labelDiaSemana, BorderLayout.NORTH);
			add(panelDados, BorderLayout.CENTER);
			
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 4;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelDados.add(new JLabel(), c);
			
			c.gridx = 2;
			c.gridy = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panelDados.add(labelPrevisto, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDados.add(labelVlrPrevisto, c);

			c.gridx = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelEnviado, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDados.add(labelVlrEnviado, c);

			c.gridx = 1;
			c.gridwidth = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelRecebido, c);
			c.gridwidth = 1;
			c.gridx = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDados.add(labelVlrRecebido, c);

			c.gridx = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDevedor, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			panelDados.add(labelVlrDevedor, c);
			
			// The hand cursor is set on the whole screen, not the card, and reset on exit; enabled
			// cards get a gray border on hover, which exit removes unless the card is selected.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(isEnabled) {
						PainelDetalhesDiaSemana tela = new PainelDetalhesDiaSemana(rotas);
						// panelRotas here is the screen's route area, not a member of this card;
						// the cast below relies on that area carrying a TitledBorder, as set in
						// the constructor and the Consultar handler.
						panelRotas.removeAll();
						((TitledBorder) panelRotas.getBorder()).setTitle("Rotas - " + getExtenso());
						panelRotas.setLayout(new BorderLayout());
						panelRotas.add(tela, BorderLayout.CENTER);
						panelRotas.revalidate();
						panelRotas.repaint();
						
						// Runs last so it can clear the border of a previously selected sibling
						// before marking this card.
						selecionar();
					}
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					PrevisaoRecebimentoMaterial.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

					if(isEnabled)
						setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

					repaint();
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					PrevisaoRecebimentoMaterial.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					if(isEnabled && !isSelected) {
						setBorder(null);
					}
					repaint();
				}
			});
		}

		/**
		 * Used only by TotalDiasSemana; it leaves dow and rotas null and registers no mouse
		 * listener, so the total card does not react to clicks or hover.
		 */
		public DiasSemana() {}
		
		/**
		 * Maps dow 0 to Sunday through 6 to Saturday, matching EXTRACT(DOW) in the query; any
		 * other number gives an empty string.
		 */
		public String getExtenso() {
			switch (dow) {
			case 0: return "DOMINGO";
			case 1: return "SEGUNDA-FEIRA";
			case 2: return "TERÇA-FEIRA";
			case 3: return "QUARTA-FEIRA";
			case 4: return "QUINTA-FEIRA";
			case 5: return "SEXTA-FEIRA";
			case 6: return "SÁBADO";
			default:return "";
			}
		}
		
		/**
		 * Adds the figures of every route whose dow equals this card's dow and keeps those routes
		 * for the detail panel; since it adds, a second call would double the totals. When no
		 * route matches, the card is disabled, and devedor is computed at the end as expected
		 * minus received.
		 */
		public void preencheDadosRotas(ArrayRotas rotas) {
			boolean utilizado = false;
			for(int i=0; i<rotas.size(); i++) {
				DetalhesRota aux = rotas.get(i);
				if(aux.dow.intValue() == this.dow.intValue()) {
					utilizado = true;
					previsto += aux.dadosConvenioRota.getSomatorioPrevisto();
					enviado += aux.dadosConvenioRota.getSomatorioEnviado();
					recebido += aux.dadosConvenioRota.getSomatorioRecebido();
					if(!aux.isOk())
						this.isOk = false;
					this.rotas.adicionaRota(aux);
				}
			}
			
			if(!utilizado) isEnabled = false;
			devedor = previsto - recebido;
		}
		
		/**
		 * Clears the border and flag of every DiasSemana in the same parent, the total card
		 * included, then gives this card a gray border.
		 */
		public void selecionar() {
			Component[] comps = this.getParent().getComponents();
			for(int i=0; i<comps.length; i++) {
				if(comps[i] instanceof DiasSemana) {
					((DiasSemana) comps[i]).deselecionar();
				}
			}
			setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
			isSelected = true;
		}
		
		public void deselecionar() {
			setBorder(null);
			isSelected = false;
		}
	}
	/**
	 * Week summary card built from totals passed in, reusing the inherited labels and data panel.
	 * Unlike a weekday card it counts as fine whenever the owed total is zero or negative, so an
	 * excess still shows the on image and the Materiais recebidos tooltip.
	 */
	@SuppressWarnings("serial")
	class TotalDiasSemana extends DiasSemana {
		public TotalDiasSemana(Integer previsto, Integer recebido, Integer enviado, Integer devedor, boolean isEnabledParam) {
			super();
			this.isEnabled = isEnabledParam;
			// Expected 30 and received 33 give devedor -3 and isOk true; expected 30 and received
			// 28 give 2 and isOk false.
			if(devedor > 0)
				this.isOk = false;
			else
				this.isOk = true;
			
			setOpaque(false);
			setBackground(Color.WHITE);
			setMinimumSize(new Dimension(LARGURA_PANEL_DIA_SEMANA, 80));
			setPreferredSize(new Dimension(LARGURA_PANEL_DIA_SEMANA, 80));
			setMaximumSize(new Dimension(LARGURA_PANEL_DIA_SEMANA, 80));

			if(isEnabled) {
				if(isOk) {
					setToolTipText("Materiais recebidos");
				} else {
					setToolTipText("Devendo material");
				}
			}

			if(isEnabled) {
				if(this.isOk) {
					image = ImagemUtils.carregaImagemEvtevex("logistica_on.jpg").getImage();
				} else {
					image = ImagemUtils.carregaImagemEvtevex("logistica_off.jpg").getImage();
				}
			} else {
				image = ImagemUtils.carregaImagemEvtevex("logistica_dis.jpg").getImage();
			}

			setLayout(new FlowLayout(FlowLayout.CENTER));
			
			Color corFundo = new Color(255, 255, 255, 200);
			Color corFundoDevedor = new Color(255, 0, 0, 150);
			Color corFundoSobra = new Color(0, 255, 0, 150);
			
			labelDiaSemana.setText("TOTAL");
			labelDiaSemana.setHorizontalAlignment(SwingConstants.CENTER);
			labelDiaSemana.setFont(labelDiaSemana.getFont().deriveFont(labelDiaSemana.getFont().getSize() + 1));
			labelDiaSemana.setFont(labelDiaSemana.getFont().deriveFont(Font.BOLD));
			labelDiaSemana.setOpaque(true);
			labelDiaSemana.setBackground(Color.WHITE);

			labelPrevisto.setText("Previsto: ");
			labelPrevisto.setHorizontalAlignment(SwingConstants.LEFT);
			labelPrevisto.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelPrevisto.setOpaque(true);
			
			labelVlrPrevisto.setText(previsto.toString());
			labelVlrPrevisto.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrPrevisto.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelVlrPrevisto.setOpaque(true);

			labelDevedor.setHorizontalAlignment(SwingConstants.LEFT);
			labelDevedor.setOpaque(true);

			labelVlrDevedor.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrDevedor.setOpaque(true);

			labelDevedor.setText("Devedor: ");
			// Same colour rules as a weekday card, but here the value label is coloured as well.
			if(devedor > 0) {
				labelDevedor.setBackground(isEnabled ? corFundoDevedor : Color.LIGHT_GRAY);
				labelVlrDevedor.setBackground(isEnabled ? corFundoDevedor : Color.LIGHT_GRAY);
				labelVlrDevedor.setText(devedor.toString());
			} else if(devedor < 0) {
				labelDevedor.setBackground(isEnabled ? corFundoSobra : Color.LIGHT_GRAY);
				labelVlrDevedor.setBackground(isEnabled ? corFundoSobra : Color.LIGHT_GRAY);
				labelDevedor.setText("Excedente: ");
				Integer aux = devedor * -1;
				labelVlrDevedor.setText(aux.toString());
			} else {
				labelVlrDevedor.setText("0");
			}
			
			labelEnviado.setText("Enviado: ");
			labelEnviado.setHorizontalAlignment(SwingConstants.LEFT);
			labelEnviado.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelEnviado.setOpaque(true);
			
			labelVlrEnviado.setText(enviado.toString());
			labelVlrEnviado.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrEnviado.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelVlrEnviado.setOpaque(true);

			labelRecebido.setText("Recebido: ");
			labelRecebido.setHorizontalAlignment(SwingConstants.LEFT);
			labelRecebido.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelRecebido.setOpaque(true);

			labelVlrRecebido.setText(recebido.toString());
			labelVlrRecebido.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrRecebido.setBackground(isEnabled ? corFundo : Color.LIGHT_GRAY);
			labelVlrRecebido.setOpaque(true);

			setLayout(new BorderLayout());
			add(labelDiaSemana, BorderLayout.NORTH);
			add(panelDados, BorderLayout.CENTER);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 4;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelDados.add(new JLabel(), c);
			
			c.gridx = 2;
			c.gridy = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panelDados.add(labelPrevisto, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDados.add(labelVlrPrevisto, c);

			c.gridx = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelEnviado, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDados.add(labelVlrEnviado, c);

			c.gridx = 1;
			c.gridwidth = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelRecebido, c);
			c.gridwidth = 1;
			c.gridx = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDados.add(labelVlrRecebido, c);

			c.gridx = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDevedor, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			panelDados.add(labelVlrDevedor, c);
		}
	}
	
	/**
	 * Card for one route on one date showing the summed figures of its convenios, with rota_on or
	 * rota_off as background depending on whether summed expected and received are equal. Clicking
	 * it opens a modal table with one row per convenio.
	 */
	@SuppressWarnings("serial")
	class Rotas extends JPanel {
		private JPanel panelNomeRota = new JPanel(new FlowLayout(FlowLayout.CENTER));
		private JPanel panelDadosRota = new JPanel(new GridBagLayout()) {
			@Override
			public void paint(Graphics g) {
				g.drawImage(image, 0, (this.getHeight()-image.getHeight(null))/2, null);
				super.paintChildren(g);
			}
		};
		private JLabel labelNomeRota = new JLabel();
		private JLabel labelPrevisto = new JLabel("Previsto: ");
		private JLabel labelEnviado = new JLabel("Enviado: ");
		private JLabel labelRecebido = new JLabel("Recebido: ");
		private JLabel labelDevedor = new JLabel("Devedor: ");
		private JLabel labelVlrPrevisto = new JLabel();
		private JLabel labelVlrEnviado = new JLabel();
		private JLabel labelVlrRecebido = new JLabel();
		private JLabel labelVlrDevedor = new JLabel();
		private Image image = null;

		public Rotas(DetalhesRota detalhesRota) {
			boolean isOk = detalhesRota.isOk();
			
			if(isOk) {
				image = ImagemUtils.carregaImagemEvtevex("rota_on.jpg").getImage();
			} else {
				image = ImagemUtils.carregaImagemEvtevex("rota_off.jpg").getImage();
			}
			
			setPreferredSize(new Dimension(LARGURA_PANEL_ROTA, 100));
			setMinimumSize(new Dimension(LARGURA_PANEL_ROTA, 100));
			setMaximumSize(new Dimension(LARGURA_PANEL_ROTA, 100));
			
			setLayout(new FlowLayout(FlowLayout.CENTER));
			
			Color corFundo = new Color(255, 255, 255, 200);
			Color corFundoDevedor = new Color(255, 0, 0, 150);
			Color corFundoSobra = new Color(0, 255, 0, 150);
			
			// The HTML label puts the route description and the date, formatted as dd/MM/yyyy, on
			// two centred lines.
			labelNomeRota.setText("<html><center>" + detalhesRota.rota.getDescricao() + "<br>" + Funcoes.formataData("dd/MM/yyyy", detalhesRota.data) + "</html>");
			labelNomeRota.setHorizontalAlignment(SwingConstants.CENTER);
			labelNomeRota.setFont(panelNomeRota.getFont().deriveFont(panelNomeRota.getFont().getSize() + 2));
			labelNomeRota.setFont(panelNomeRota.getFont().deriveFont(Font.BOLD));
			labelNomeRota.setBackground(corFundo);
			
			labelPrevisto.setText("Previsto: ");
			labelPrevisto.setHorizontalAlignment(SwingConstants.LEFT);
			labelPrevisto.setBackground(corFundo);
			labelVlrPrevisto.setText(detalhesRota.dadosConvenioRota.getSomatorioPrevisto().toString());
			labelVlrPrevisto.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrPrevisto.setBackground(corFundo);
			labelVlrPrevisto.setOpaque(true);
			
			labelDevedor.setText("Devedor: ");
			labelDevedor.setHorizontalAlignment(SwingConstants.LEFT);
			labelDevedor.setOpaque(true);
			// The owed figure sums each convenio's expected minus received, so owing and excess
			// offset each other: one convenio owing 2 and one with 3 extra give -1, shown as
			// Excedente: 1.
			if(detalhesRota.dadosConvenioRota.getSomatorioDevedor() > 0) {
				labelDevedor.setBackground(corFundoDevedor);
				labelVlrDevedor.setText(detalhesRota.dadosConvenioRota.getSomatorioDevedor().toString());
			} else if(detalhesRota.dadosConvenioRota.getSomatorioDevedor() < 0) {
				labelDevedor.setText("Excedente: ");
				labelDevedor.setBackground(corFundoSobra);
				Integer qtde = detalhesRota.dadosConvenioRota.getSomatorioDevedor()*-1; 
				labelVlrDevedor.setText(qtde.toString());
			} else {
				labelVlrDevedor.setText("0");
			}
			labelVlrDevedor.setHorizontalAlignment(SwingConstants.RIGHT);
			// The value label copies the background the caption ended up with, so both parts of
			// the owed row share one colour.
			labelVlrDevedor.setBackground(labelDevedor.getBackground());
			labelVlrDevedor.setOpaque(true);
			
			labelEnviado.setText("Enviado: ");
			labelEnviado.setHorizontalAlignment(SwingConstants.LEFT);
			labelEnviado.setBackground(corFundo);
			labelEnviado.setOpaque(true);
			labelVlrEnviado.setText(detalhesRota.dadosConvenioRota.getSomatorioEnviado().toString());
			labelVlrEnviado.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrEnviado.setBackground(corFundo);
			labelVlrEnviado.setOpaque(true);

			labelRecebido.setText("Recebido: ");
			labelRecebido.setHorizontalAlignment(SwingConstants.LEFT);
			labelRecebido.setBackground(corFundo);
			labelRecebido.setOpaque(true);
			labelVlrRecebido.setText(detalhesRota.dadosConvenioRota.getSomatorioRecebido().toString());
			labelVlrRecebido.setHorizontalAlignment(SwingConstants.RIGHT);
			labelVlrRecebido.setBackground(corFundo);
			labelVlrRecebido.setOpaque(true);

			setBackground(Color.WHITE);
			setLayout(new BorderLayout());
			add(labelNomeRota, BorderLayout.NORTH);
			add(panelDadosRota, BorderLayout.CENTER);
			panelDadosRota.setOpaque(false);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 4;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelDadosRota.add(new JLabel(), c);
			
			c.gridx = 2;
			c.gridy = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panelDadosRota.add(labelPrevisto, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDadosRota.add(labelVlrPrevisto, c);

			c.gridx = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			panelDadosRota.add(labelEnviado, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDadosRota.add(labelVlrEnviado, c);

			c.gridx = 1;
			c.gridwidth = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			panelDadosRota.add(labelRecebido, c);
			c.gridwidth = 1;
			c.gridx = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			panelDadosRota.add(labelVlrRecebido, c);

			c.gridx = 2;
			c.gridy++;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.NONE;
			panelDadosRota.add(labelDevedor, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			panelDadosRota.add(labelVlrDevedor, c);
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The dialog is modal, so setVisible(true) blocks this handler until OK hides
					// it.
					TelaDetalhesConvenioRota telaDetalhes = new TelaDetalhesConvenioRota(Laboratorio.getInstancia(), detalhesRota);
					telaDetalhes.setVisible(true);
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					PrevisaoRecebimentoMaterial.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
					repaint();
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					PrevisaoRecebimentoMaterial.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					setBorder(null);
					
					repaint();
				}
			});
		}
	}

	/**
	 * Modal dialog listing each convenio of one route and date with its expected, sent and
	 * received counts and the difference expected minus received.
	 */
	@SuppressWarnings("serial")
	class TelaDetalhesConvenioRota extends JDialog {
		ModeloGridTable modeloRota = new ModeloGridTable(new String[]{"Convênio", "Previsto", "Enviado", "Recebido", "Diferença"});
		JTable tableRota = new JTable(modeloRota);
		JScrollPane scrollRota = new JScrollPane(tableRota);
		JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton buttonOK = new JButton("OK");

		public TelaDetalhesConvenioRota(JFrame owner, DetalhesRota detalhesRota) {
			super(owner);

			buttonOK.setMnemonic('O');
			panelBotao.add(buttonOK);
			buttonOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});

			setLayout(new BorderLayout());
			add(scrollRota, BorderLayout.CENTER);
			add(panelBotao, BorderLayout.SOUTH);

			setTitle(  "Detalhes: \""
					+ detalhesRota.rota.getDescricao()
					+ " - "
					+ Funcoes.formataData("dd/MM/yyyy", detalhesRota.data)
					+ "\"" );
			setSize(500, 440);
			setLocationRelativeTo(owner);
			// setModal is called before the dialog is shown, which is what makes the caller's
			// setVisible(true) wait.
			setModal(true);
			
			modeloRota.setColumnSize(new int[]{0, 80, 80, 80, 120}, tableRota);
			tableRota.getTableHeader().addMouseListener(modeloRota);
			tableRota.setDefaultRenderer(Object.class, new RendererConvenioRota());
			
			preencheDadosConvenios(detalhesRota.dadosConvenioRota);
		}

		/**
		 * Adds one table row per convenio, in the order they were first added to the route; a null
		 * argument adds nothing.
		 */
		private void preencheDadosConvenios(DetalhesConvenioRota rota) {
			if(rota == null) return;
			
			for(int i=0; i<rota.size(); i++) {
				modeloRota.addLine(new Object[]{rota.getConvenio(i).getFantasia(),
						rota.getPrevisto(i), rota.getEnviado(i), rota.getRecebido(i), rota.getSaldoDevedor(i)});
			}
		}

		/**
		 * Colours every cell of a row by that row's Diferença value, red when owed and green when
		 * in excess, and in the Diferença column replaces the number with its absolute value plus
		 * a devedor or excedente suffix; zero keeps the plain number.
		 */
		@SuppressWarnings("serial")
		class RendererConvenioRota extends DefaultTableCellRenderer {
			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// The value is read from the model at the row index received, and the cast needs
				// the column to hold Integer values, which preencheDadosConvenios supplies through
				// getSaldoDevedor.
				Integer diferenca = (Integer) modeloRota.getValueAt(row, modeloRota.findColumn("Diferença"));
				if(diferenca > 0) {
					setForeground(Color.RED);
				} else if(diferenca < 0) {
					setForeground(new Color(20, 160, 15));
				} else {
					setForeground(table.getForeground());
				}
				
				if(column == modeloRota.findColumn("Diferença")) {
					if(diferenca > 0) {
						setText(diferenca + " (devedor)");
					} else if(diferenca < 0) {
						setText( (diferenca * -1) + " (excedente)");
					}
				}
				
				return this;
			}
		}
	}
	
	/**
	 * One expected quantity for one convenio on one weekday, numbered 0 for Sunday to 6 for
	 * Saturday; it becomes one literal row of the UNION in buscarRotas.
	 */
	class DadosConvenio {
        Integer codigoConvenio;
        Integer diaSemana;
        Integer qtde;
		public DadosConvenio(Integer codigoConvenio, Integer diaSemana, Integer qtde) {
			super();
			this.codigoConvenio = codigoConvenio;
			this.diaSemana = diaSemana;
			this.qtde = qtde;
		}
	}
	
	/**
	 * Doubles backslashes and single quotes so the value can sit between single quotes in the SQL
	 * text, for example a'b becomes a''b; null is returned as null.
	 */
	private static String textoLiteral(String valor) {
		if(valor == null) return null;
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Reads the selected convenios of the default filial, or all of them when none is selected,
	 * and expands each one's con_qtderecebimentocaixa text into seven DadosConvenio entries:
	 * Monday to Saturday with dow 1 to 6 and Sunday with dow 0.
	 */
	private ArrayList<DadosConvenio> buscaDadosConvenios() {
		StringBuilder buf = new StringBuilder();
		buf.append(" select con_codigo ");
		buf.append("       ,con_qtderecebimentocaixa ");
		buf.append("  from convenios ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		String[] convenios = itemConvenio.getSelecionados();
		if(convenios != null) {
			buf.append(" and con_codigo in (");
			for(int i=0; i<convenios.length; i++) {
				buf.append("'");
				buf.append(textoLiteral(convenios[i]));
				buf.append("'");
				if(i<(convenios.length-1))
					buf.append(", ");
			}
			buf.append(")");
		}
		
		ArrayList<DadosConvenio> arrayDados = new ArrayList<DadosConvenio>(); 
		
		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
			while(rs.next()) {
				
				Integer codigoConvenio = rs.getInt("con_codigo");
				// A null column is read as an empty string, so every weekday then takes the zero
				// branch.
				String valoresRec = (rs.getString("con_qtderecebimentocaixa") == null ? "" : rs.getString("con_qtderecebimentocaixa"));
				
				// A missing or blank value gives quantity 0, otherwise the text is parsed as an
				// integer; an entry is added either way, so each convenio yields seven entries.
				// Non-numeric text throws NumberFormatException, which the SQLException handler
				// below does not catch.
				if(StringUtil.getValor(valoresRec, "segunda") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "segunda"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 1, Integer.parseInt(StringUtil.getValor(valoresRec, "segunda"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 1, 0));
				}

				if(StringUtil.getValor(valoresRec, "terca") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "terca"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 2, Integer.parseInt(StringUtil.getValor(valoresRec, "terca"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 2, 0));
				}

				if(StringUtil.getValor(valoresRec, "quarta") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "quarta"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 3, Integer.parseInt(StringUtil.getValor(valoresRec, "quarta"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 3, 0));
				}

				if(StringUtil.getValor(valoresRec, "quinta") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "quinta"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 4, Integer.parseInt(StringUtil.getValor(valoresRec, "quinta"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 4, 0));
				}

				if(StringUtil.getValor(valoresRec, "sexta") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "sexta"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 5, Integer.parseInt(StringUtil.getValor(valoresRec, "sexta"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 5, 0));
				}

				if(StringUtil.getValor(valoresRec, "sabado") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "sabado"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 6, Integer.parseInt(StringUtil.getValor(valoresRec, "sabado"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 6, 0));
				}

				if(StringUtil.getValor(valoresRec, "domingo") != null &&
						!Funcoes.textoVazio(StringUtil.getValor(valoresRec, "domingo"))) {
					arrayDados.add(new DadosConvenio(codigoConvenio, 0, Integer.parseInt(StringUtil.getValor(valoresRec, "domingo"))));
				} else {
					arrayDados.add(new DadosConvenio(codigoConvenio, 0, 0));
				}
			}
		} catch (SQLException e) {
			// On a database error the message is shown and the entries gathered before the failure
			// are returned.
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados dos convênios. - "+e.getMessage(), e.getStackTrace());
		}
		
		return arrayDados;
	}

	/**
	 * Ordered list of DetalhesRota, grouped by route code and date when filled through the
	 * seven-argument adicionaRota.
	 */
	class ArrayRotas {
		ArrayList<DetalhesRota> rotas = null;

		public ArrayRotas() {
			rotas = new ArrayList<DetalhesRota>();
		}

		/**
		 * Appends without looking for an existing entry; DiasSemana and PainelDetalhesDiaSemana
		 * use it to copy routes that are already grouped.
		 */
		public void adicionaRota(DetalhesRota det) {
			if(rotas == null) return;
			
			rotas.add(det);
		}
		
		/**
		 * Merges a convenio's figures into the entry with the same route code and equal date,
		 * creating one with the given weekday when none exists; owed is passed as expected minus
		 * received, so 4 expected and 1 received store 3.
		 */
		public void adicionaRota(RotaVO rota, Date data, Integer dow, ConvenioVO convenio, Integer previsto, Integer enviado, Integer recebido) {
			if(rotas == null) return;
			
			boolean encontrado = false;
			for(int i=0; i<rotas.size(); i++) {
				DetalhesRota rotaAux = rotas.get(i);
				if(rotaAux.rota.getCodigo().intValue() == rota.getCodigo().intValue() &&
						rotaAux.data.equals(data)) {
					rotaAux.adicionaConvenio(convenio, previsto, enviado, recebido, (previsto-recebido));
					encontrado = true;
					break;
				}
			}
			
			if(!encontrado) {
				DetalhesRota det = new DetalhesRota(rota, data, dow);
				det.adicionaConvenio(convenio, previsto, enviado, recebido, (previsto-recebido));
				rotas.add(det);
			}
		}

		/**
		 * Returns -1 only when the list is null.
		 */
		public int size() {
			if(rotas == null) return -1;
			return rotas.size(); 
		}

		public DetalhesRota get(int pos) {
			if(rotas != null) {
				return rotas.get(pos);
			}

			return null;
		}
		
		/**
		 * Finds the entry of the given route code with the latest date; because before is strict,
		 * ties keep the first found. Returns null when the route has no entry.
		 */
		public DetalhesRota getDetalhesMaiorDataRota(RotaVO rotaParam) {
			Date dataAux = null;
			int posAux = -1;
			for(int i=0; i<rotas.size(); i++) {
				DetalhesRota detAux = rotas.get(i);
				if(detAux.rota.getCodigo().intValue() == rotaParam.getCodigo().intValue() &&
						(dataAux == null || dataAux.before(detAux.data))) {
					dataAux = detAux.data;
					posAux = i;
				}
			}
			if(posAux == -1) return null;
			return rotas.get(posAux);
		}
		
		/**
		 * Distinct routes by code, in order of first appearance.
		 */
		public ArrayList<RotaVO> getListaRotas() {
			ArrayList<RotaVO> aux = new ArrayList<RotaVO>();
			for(int i=0; i<rotas.size(); i++) {
				boolean isAdicionado = false;
				for(int j=0; j<aux.size(); j++) {
					if(aux.get(j).getCodigo().intValue() == rotas.get(i).rota.getCodigo().intValue()) {
						isAdicionado = true;
						break;
					}
				}
				if(!isAdicionado) {
					aux.add(rotas.get(i).rota);
				}
			}
			return aux;
		}
	}
	
	/**
	 * Figures of one route on one date: the route, the date, its weekday number and a
	 * DetalhesConvenioRota with one entry per convenio.
	 */
	class DetalhesRota {
		RotaVO rota = null;
		Date data = null;
		Integer dow = null;
		DetalhesConvenioRota dadosConvenioRota = null;

		public DetalhesRota(RotaVO rota, Date data, Integer dow) {
			this.rota = rota;
			this.data = data;
			this.dow = dow;
			dadosConvenioRota = new DetalhesConvenioRota();
		}

		public void adicionaConvenio(ConvenioVO convenio, Integer previsto, Integer enviado, Integer recebido, Integer devedor) {
			if(dadosConvenioRota == null) return;
			dadosConvenioRota.adicionarValoresConvenio(convenio, previsto, enviado, recebido, devedor);
		}
		
		/**
		 * Fine when summed expected equals summed received over all its convenios.
		 */
		public boolean isOk() {
			return dadosConvenioRota.isOk();
		}
	}

	/**
	 * Five parallel lists sharing one position per convenio; getters by position rely on the lists
	 * keeping the same length, which adicionarValoresConvenio maintains by changing all five
	 * together.
	 */
	class DetalhesConvenioRota {
		ArrayList<ConvenioVO> convenios = null;
		ArrayList<Integer> previstos = null;
		ArrayList<Integer> enviados = null;
		ArrayList<Integer> recebidos = null;
		ArrayList<Integer> saldoDevedor = null;

		public DetalhesConvenioRota() {
			convenios = new ArrayList<ConvenioVO>();
			previstos = new ArrayList<Integer>();
			enviados = new ArrayList<Integer>();
			recebidos = new ArrayList<Integer>();
			saldoDevedor = new ArrayList<Integer>();
		}

		public Integer getSaldoDevedor(int pos) {
			return saldoDevedor.get(pos);
		}

		public ConvenioVO getConvenio(int pos) {
			return convenios.get(pos); 
		}

		public int size() {
			return convenios.size(); 
		}

		/**
		 * A convenio already present, matched by code, has its four values replaced rather than
		 * added to; otherwise one slot is appended to every list.
		 */
		public void adicionarValoresConvenio(ConvenioVO convenio, Integer previsto, Integer enviado, Integer recebido, Integer devedor) {
			for(int i=0; i<convenios.size(); i++) {
				ConvenioVO aux = convenios.get(i);
				if(aux.getCodigo().intValue() == convenio.getCodigo().intValue()) {
					previstos.set(i, previsto);
					enviados.set(i, enviado);
					recebidos.set(i, recebido);
					saldoDevedor.set(i, devedor);
					return;
				}
			}

			convenios.add(convenio);
			previstos.add(previsto);
			enviados.add(enviado);
			recebidos.add(recebido);
			saldoDevedor.add(devedor);
		}
		
		public Integer getPrevisto(int pos) {
			return previstos.get(pos);
		}

		public Integer getEnviado(int pos) {
			return enviados.get(pos);
		}

		public Integer getRecebido(int pos) {
			return recebidos.get(pos);
		}

		/**
		 * Each sum is recomputed on every call by walking its list; an empty route gives 0.
		 */
		public Integer getSomatorioPrevisto() {
			Integer sum = 0;
			for(int i=0; i<previstos.size(); i++) {
				sum += previstos.get(i);
			}
			return sum;
		}

		public Integer getSomatorioEnviado() {
			Integer sum = 0;
			for(int i=0; i<enviados.size(); i++) {
				sum += enviados.get(i);
			}
			return sum;
		}

		public Integer getSomatorioRecebido() {
			Integer sum = 0;
			for(int i=0; i<recebidos.size(); i++) {
				sum += recebidos.get(i);
			}
			return sum;
		}

		public Integer getSomatorioDevedor() {
			Integer sum = 0;
			for(int i=0; i<saldoDevedor.size(); i++) {
				sum += saldoDevedor.get(i);
			}
			return sum;
		}
		
		/**
		 * Compares sums, not per-convenio values: one convenio owing 2 and another with 2 extra
		 * still count as fine. Integer.equals is used because == on boxed Integer compares
		 * identity.
		 */
		public boolean isOk() {
			Integer somaPrevisto = getSomatorioPrevisto();
			Integer somaRecebido = getSomatorioRecebido();
			
			if(!somaPrevisto.equals(somaRecebido))
				return false;
			return true;
		}
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0701000200");
	}

	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Raising the flag and calling controlaCampos locks the filters and the close button until
	 * threadFinalizada clears it.
	 */
	@Override
	public void threadIniciada(EventObject e) {
		isPesquisando = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isPesquisando = false;
		controlaCampos();
	}
}
