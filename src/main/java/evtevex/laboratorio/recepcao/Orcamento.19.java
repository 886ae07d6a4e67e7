package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class Orcamento extends FrmPadrao implements ActionListener{
	
	/**
	 * Read once when the screen is built. All totals below round with this mode and scale.
	 */
	private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    private int CASAS = ParametrosGerais.getCasasPrecoExame();
    
    /**
     * Index of the first convênio column. It is one higher when the methodology price is on,
     * because the methodology column comes before the convênio columns.
     */
    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia()?6:5;
    /**
     * Only used when the methodology price parameter is on.
     */
    private int COLUNA_METODOLOGIA = 5;
    
    private final Color COR_ACRESCIMO = new Color(50,130,50);
    
    /**
     * Header set chosen by the same parameter as QTDE_COLUNAS_FIXAS, so the methodology column
     * exists only when that parameter is on.
     */
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia()?
                                     new ModeloGridTable(new String[]{"#","Código","Exame","Material","Metodologia"}):
                                     new ModeloGridTable(new String[]{"#","Código","Exame","Material"});
	
	private JTable tabela = new JTable(modelo);
	
	private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios",'t',this);
	
	private ImageIcon imagemInstrucaoColeta = ImagemUtils.carregaImagemEvtevex("icone_livro.gif");
	
	
	/**
	 * Legend colours and icon match those used by the table renderer: red for discount,
	 * COR_ACRESCIMO for surcharge, and the book icon for collection instructions.
	 */
	private JPanel montaPainelLegenda(){
		JPanel panelLegenda = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 0;
		c.weighty = 0;
		
		JPanel pnlCorLegenda = new JPanel();
			    pnlCorLegenda.setPreferredSize(new Dimension(10,10));
			    pnlCorLegenda.setBackground(Color.RED);
			    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		panelLegenda.add(pnlCorLegenda,c);
		
        JLabel lblLegenda = new JLabel("Exame com desconto");
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
		panelLegenda.add(lblLegenda, c);

		c.gridx++;
		panelLegenda.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
	    pnlCorLegenda.setPreferredSize(new Dimension(10,10));
	    pnlCorLegenda.setBackground(COR_ACRESCIMO);
	    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
	    c.gridx++;
		panelLegenda.add(pnlCorLegenda, c);
	    
		lblLegenda = new JLabel("Exame com acréscimo");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
		panelLegenda.add(lblLegenda, c);
		
		c.gridx++;
		panelLegenda.add(new JLabel("  "), c);
		
				JLabel labelImagem = new JLabel(imagemInstrucaoColeta);
				c.gridx++;
				panelLegenda.add(labelImagem,c);
				lblLegenda = new JLabel("Exame possui instrução de coleta");
		        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		        lblLegenda.setFont(font);
		        c.gridx++;
				panelLegenda.add(lblLegenda, c);
			
        
		// Empty filler with weightx 1 takes up the spare width and keeps the legend items packed
		// on the left.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelLegenda.add(new JLabel(""), c);
	
		return panelLegenda;
	}
	
	
	//-----------------------------------------------------------------------
	// MONTA FUNDO DA TABELA 
	
	class TabelaRender_ extends DefaultTableCellRenderer {

		private ArrayList<Integer> colunasAdicionais = new ArrayList<Integer>();
		
		/**
		 * -1 means the row does not exist. Real row indices are never negative, so -1 never
		 * matches.
		 */
		private int linhaTotal = -1;
		private int linhaSubTotal = -1;
		private int linhaDesconto = -1;
		private int linhaAcrescimo = -1;
		private int linhaTaxa = -1;
		
		/**
		 * A column is marked at most once. Marking it again does nothing.
		 */
		public void pintarColuna(int coluna) {
			if (colunasAdicionais.indexOf(new Integer(coluna)) < 0) {
				colunasAdicionais.add(new Integer(coluna));
			}
		}

		public void removerPinturas() {
			colunasAdicionais.clear();
		}

		public void removerPinturaColuna(int coluna) {
			int pos = -1;
			if ((pos = colunasAdicionais.indexOf(new Integer(coluna))) > -1) {
				colunasAdicionais.remove(pos);
			}
		}

		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,column);							   	 
			
			// The renderer component is reused for every cell, so the font, icon and alignment are
			// reset on each call. Otherwise a bold font or an icon from one cell would carry over
			// to the next.
			setFont(table.getFont());
			setOpaque(true);
			StringBuilder buf = new StringBuilder();
			buf.append("<html>");
			buf.append("<b>Ctrl + H - informações do exame</b>");
			buf.append(colunasAdicionais.indexOf(new Integer(column)) > -1?"<br><i>Valor mínino não atingido</i>":"");
			int colunaPrimeiroConvenio = QTDE_COLUNAS_FIXAS;		
			// The foreground follows the first convênio column (index QTDE_COLUNAS_FIXAS) of the
			// row: red when its discount is above zero, COR_ACRESCIMO when its surcharge is above
			// zero, black otherwise. Discount wins when both are set.
			if (table.getValueAt(row, colunaPrimeiroConvenio)instanceof ObjetoTotalExame && 
				((ObjetoTotalExame)table.getValueAt(row, colunaPrimeiroConvenio)).getValorDesconto().compareTo(BigDecimal.ZERO)>=1) 
			{	
				setForeground(Color.RED);
			}
			else if (table.getValueAt(row, colunaPrimeiroConvenio)instanceof ObjetoTotalExame && 
					 ((ObjetoTotalExame)table.getValueAt(row, colunaPrimeiroConvenio)).getValorAcrescimo().compareTo(BigDecimal.ZERO)>=1) 
			{	
					setForeground(COR_ACRESCIMO);
			}
			else{
					setForeground(Color.BLACK);
			}
			// Selected cells keep the foreground chosen above and only turn bold on total and
			// subtotal rows. Unselected cells also get the row colours and the highlight of the
			// marked columns.
			if (isSelected) {
				setBackground(UIManager.getColor("Table.selectionBackground"));
				if(row == linhaTotal ||
				   row == linhaSubTotal)
				{
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
				}			
			} else {
				// Columns marked with pintarColuna (minimum value not reached) get a peach
				// background. The same check adds the matching line to the tooltip.
				setBackground((colunasAdicionais.indexOf(new Integer(column)) > -1)?new Color(255,218,185):table.getBackground());
				if (row == linhaTotal || row == linhaSubTotal) {
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(Color.BLUE);
				}
				else if(row == linhaDesconto){
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(Color.RED);
				}
				else if(row == linhaAcrescimo){
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(COR_ACRESCIMO);
				}
				else if(row == linhaTaxa){
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(COR_ACRESCIMO);
				}
			}		
			
			// The instruction icon is shown only in column 3, and only when the model value at
			// index getColumnCount() is an ExameMatColetaVO. Any other value clears the icon.
			if (column == 3 && modelo.getValueAt(row,modelo.getColumnCount())instanceof ExameMatColetaVO) {
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(row,modelo.getColumnCount());				
			    if (exame != null && exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())){
			    	setHorizontalTextPosition(JLabel.LEADING);
					setIcon(imagemInstrucaoColeta);
					// The tooltip is restarted here, so for exams with collection instructions the
					// Ctrl + H header and the minimum-value line are dropped.
					buf = new StringBuilder();
					buf.append("<html>");
					buf.append("<b>" + "O exame possui instrução de coleta" + "</b>");
				} 
			    else {
					setHorizontalTextPosition(JLabel.LEFT);
					setIcon(null);
				}
				
				if (exame != null && exame.getMaterial() != null ) {
                    buf.append("<br><i>").append("Clique sobre a imagem para visualizá-la.").append("</i>");
				}
			} 
			else {
				setHorizontalTextPosition(JLabel.LEFT);
				setIcon(null);
			}
			
			// Only reached when the methodology price parameter is on. The cell value must then be
			// a MetodologiaVO or null, otherwise the cast throws ClassCastException.
			if(ParametrosGerais.getPrecoMetodologia() && column == COLUNA_METODOLOGIA) {
				MetodologiaVO metodologia = (MetodologiaVO)value;
				if(metodologia != null){
					setText(metodologia.getCodigo().toString());	
	                setHorizontalAlignment(RIGHT);	
                    buf.append("<br><i>").append(metodologia.toString()).append("</i>");
				} else {
					setHorizontalAlignment(LEFT);	
				}
			} else {
				if( value != null ) {			
					// The tax row is not in this list, so its value still goes into the tooltip.
					if( row != linhaTotal && row != linhaSubTotal && row != linhaAcrescimo && row != linhaDesconto  ) {
                        buf.append("<br><i>").append(value.toString()).append("</i>");
					}
				}
			}
					
			buf.append("</html>");
			// The tooltip is set on the whole table, not on the renderer. Each cell rendered
			// overwrites the one before.
			tabela.setToolTipText(buf.toString());
			
			
			// Convênio value columns, from QTDE_COLUNAS_FIXAS on, are right-aligned. Fixed columns
			// are left-aligned, and this runs after any alignment set above.
			if (column >= QTDE_COLUNAS_FIXAS) {
				setHorizontalAlignment(RIGHT);
			} else {
				setHorizontalAlignment(LEFT);
			}	
			
			return this;
		}

		public int getLinhaTotal() {
			return linhaTotal;
		}

		public void setLinhaTotal(int linhaTotal) {
			this.linhaTotal = linhaTotal;
		}

		public int getLinhaSubTotal() {
			return linhaSubTotal;
		}

		public void setLinhaSubTotal(int linhaSubTotal) {
			this.linhaSubTotal = linhaSubTotal;
		}

		public int getLinhaDesconto() {
			return linhaDesconto;
		}

		public void setLinhaDesconto(int linhaDesconto) {
			this.linhaDesconto = linhaDesconto;
		}

		public int getLinhaAcrescimo() {
			return linhaAcrescimo;
		}

		public void setLinhaAcrescimo(int linhaAcrescimo) {
			this.linhaAcrescimo = linhaAcrescimo;
		}

		public int getLinhaTaxa() {
			return linhaTaxa;
		}

		public void setLinhaTaxa(int linhaTaxa) {
			this.linhaTaxa = linhaTaxa;
		}
		
		
	}
	//FIM DA MONTAGEM DA TABELA
	//-----------------------------------------------------------------------	
	
	
	
	
	//-----------------------------------------------------------------------
	//               * CLASSE QUE ARAMAZENA OS EXAMES DA PROPOSTA *
	//-----------------------------------------------------------------------
	class DadosProposta{
		
		ArrayList<DadosExameNormalProposta> listaExamesNaoAgrupados = new ArrayList<DadosExameNormalProposta>();
		ArrayList<DadosExameAgrupadoProposta> listaExamesAgrupados = new ArrayList<DadosExameAgrupadoProposta>();
		
		int contador = 0;
		
		/**
		 * If the price calculation fails, including a non-numeric method code, the error is shown
		 * and the exam is still added with whatever values it already had.
		 */
		public void adicionaExameNormal(String filial, DadosExames exame, DadosMaterial material, DadosConvenios convenio, RetornoDesconto desconto, Integer codigoOrcamento){

			// ### recalcula o valor do exame para o convênio informado
			try{
				ExameUtil.calculaPrecoExame(	filial, 
						                        exame, 
						                        material, 
						                        convenio, 
						                        checkValor.isSelected(),
						                        false,
						                        true,
						                        null,
						                        null,
						                        Integer.parseInt(exame.getCodMetodo()),
						                        exame.getQuantidadeExame()
						                    );	                    
			}
			catch(Exception e){
				ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível calcular valor do exame.\n" + e.getMessage(), e.getStackTrace());
			}

			DadosExameNormalProposta aux = new DadosExameNormalProposta(filial, exame,desconto);

			listaExamesNaoAgrupados.add(aux);

	
		}
		
		public void adicionaExameAgrupado(ExameMatColetaVO examePai, ArrayList<DadosExames> listaExamesFilhos, RetornoDesconto desconto, int linha, BigDecimal valorExamePai){
			
			ArrayList<DadosExameNormalProposta> listaAux = new ArrayList<DadosExameNormalProposta>();
			String filial = examePai.getFilial().getCodigo().toString();
			
			for(int i=0;i<listaExamesFilhos.size();i++){
				
				// Filial do tipo "A": a quantidade vem da coluna 4 da linha e o valor unitário
				// do exame filho é o valor total dividido por essa quantidade.
				if ((Variaveis.tipoFilialPadrao.equals("A"))){
					if(modelo.getValueAt(linha,4)!= null && !Funcoes.textoVazio(modelo.getValueAt(linha,4).toString())){
						listaExamesFilhos.get(i).setQuantidadeExame(Integer.parseInt(modelo.getValueAt(linha,4).toString()));
					}else{
						listaExamesFilhos.get(i).setQuantidadeExame(1);
					}
					// The divisor comes from the quantity set just above, so a quantity of 0 in
					// column 4 makes divide throw ArithmeticException. A non-numeric quantity
					// throws NumberFormatException, and neither is caught here. Example: total
					// 90.00, quantity 3, 2 decimal places gives 30.00. The child DadosExames
					// passed in are changed in place.
					listaExamesFilhos.get(i).setValorUnitarioExame(listaExamesFilhos.get(i).getValorTotal().divide(new BigDecimal(listaExamesFilhos.get(i).getQuantidadeExame().intValue()),ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
				}
				
				
				listaAux.add(new DadosExameNormalProposta(filial, listaExamesFilhos.get(i),desconto));
			}
			
			// contador numbers the groups in insertion order. The number stays with the group
			// after sorting.
			listaExamesAgrupados.add(new DadosExameAgrupadoProposta(examePai,listaAux,contador++, valorExamePai));
		}
		
		
		/**
		 * Sort key: "a" for Inmetro exams and "z" for the rest, then the material, compared in
		 * upper case. So Inmetro exams come first and letter case is ignored. Collections.sort is
		 * stable, so equal keys keep their insertion order.
		 */
		public void ordenarDados(){
			
			Collections.sort(listaExamesNaoAgrupados, new Comparator() {
				 
				public int compare(Object o1, Object o2) {
					
					if(o1 instanceof DadosExameNormalProposta && o2 instanceof DadosExameNormalProposta ){
						DadosExameNormalProposta principal = (DadosExameNormalProposta)o1;
						DadosExameNormalProposta comparar = (DadosExameNormalProposta)o2;
						
						String tmp = (principal.getExame().isInmetro()?"a":"z")+principal.getExame().getMaterialColetadoExame();
						String tmp2 = (comparar.getExame().isInmetro()?"a":"z")+comparar.getExame().getMaterialColetadoExame();
						
						return tmp.toUpperCase().compareTo(tmp2.toUpperCase());
					}
					
					return 0;
				}
			});
			
			Collections.sort(listaExamesAgrupados, new Comparator() {
				 
				public int compare(Object o1, Object o2) {
					
					if(o1 instanceof DadosExameAgrupadoProposta && o2 instanceof DadosExameAgrupadoProposta ){
						DadosExameAgrupadoProposta principal = (DadosExameAgrupadoProposta)o1;
						DadosExameAgrupadoProposta comparar = (DadosExameAgrupadoProposta)o2;
						
						// Groups are sorted by Inmetro flag, then material description, then exam
						// description. Each group then sorts its own children.
						String tmp = (principal.examePai.getExame().isInmetro()?"a":"z") +principal.examePai.getMaterial().getDescricao()+ principal.examePai.getExame().getDescricao();
						String tmp2 = (comparar.examePai.getExame().isInmetro()?"a":"z")+comparar.examePai.getMaterial().getDescricao()+ comparar.examePai.getExame().getDescricao();
						
						return tmp.toUpperCase().compareTo(tmp2.toUpperCase());
					}
					
					return 0;
				}
			});
			
			for(int i=0;i<listaExamesAgrupados.size();i++){
				listaExamesAgrupados.get(i).ordenarDados();
			}
		}
		
		/**
		 * Sorts in place on every call and returns the live list, not a copy.
		 */
		public ArrayList<DadosExameNormalProposta> getExamesNaoAgrupados(){
			ordenarDados();
			
			return listaExamesNaoAgrupados;
		}
		
		public ArrayList<DadosExameAgrupadoProposta> getExamesAgrupados(){
			ordenarDados();
			return listaExamesAgrupados;
		}
		
		/**
		 * Values are summed at full precision and rounded once at the end. An empty list gives
		 * zero at CASAS places.
		 */
		public BigDecimal getValorBrutoExamesNaoAgrupados(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			for (DadosExameNormalProposta aux: listaExamesNaoAgrupados){
				somatorio = somatorio.add(aux.getValorBrutoExame());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		public BigDecimal getValorLiquidoExamesNaoAgrupados(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			for (DadosExameNormalProposta aux: listaExamesNaoAgrupados){
				somatorio = somatorio.add(aux.getValorLiquidoExame());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		/**
		 * Starts from the already rounded non-grouped total, adds each group and rounds again.
		 */
		public BigDecimal getValorLiquidoTodosGrupos(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			somatorio = getValorLiquidoExamesNaoAgrupados();
			
			for(DadosExameAgrupadoProposta aux:listaExamesAgrupados){
				somatorio = somatorio.add(aux.getValorLiquidoGrupo());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		public BigDecimal getValorBrutoTodosGrupos(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			somatorio = getValorBrutoExamesNaoAgrupados();
			
			for(DadosExameAgrupadoProposta aux:listaExamesAgrupados){
				somatorio = somatorio.add(aux.getValorBrutoGrupo());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		/**
		 * Longest delivery time among the non-grouped exams. 0 when there are none.
		 */
		public int getPrazoEntregaExamesNaoAgrupados(){
			int prazo = 0;
			
			for(DadosExameNormalProposta aux:listaExamesNaoAgrupados){
				prazo = aux.getPrazoEntrega()>prazo?aux.getPrazoEntrega():prazo;
			}
			
			return prazo;
		}
		
	}
	
	//-----------------------------------------------------------------------
	// CLASSE ABAIXO DEFINE UM DIALOG QUE IDENTIFICA O RESPONSÁVEL PELA APROVACAO.
	//-----------------------------------------------------------------------
	class DialogAprovadoPor extends JDialog implements ActionListener{
		
		private JLabel labelAprovadoPor = new JLabel("Aprovado por:");
		private TTextField textFieldAprovadoPor = ComponenteFactory.novoTTextField(100, 3);
		private JButton jButtonAprovadoPor = ComponenteFactory.novoJButton("OK", 'O', this);
		private JButton jButtonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
		
		
		
		public DialogAprovadoPor(Window window){
			super(window, "Responsável pela aprovação");
			
			montaTela();
			
		}
		
		public void visualizar() {
			setVisible(true);
		}
		
		//-----------------------------------------------------------------------
		// MONTA TELA
		//-----------------------------------------------------------------------
		private void montaTela() {
			// Modal, so visualizar blocks the caller until OK or Cancel hides the dialog.
			setModal(true);
			setLocationRelativeTo(Orcamento.this.getTopLevelAncestor());
			setSize(600,98);
			ScreenUtil.centralizar(this);
			setResizable(false);
			setLayout(new GridBagLayout());
			GridBagConstraints bagConstraints= new GridBagConstraints();
			bagConstraints.fill= GridBagConstraints.EAST;
			bagConstraints.anchor = GridBagConstraints.WEST;
			bagConstraints.gridx = 0;
			bagConstraints.gridy = 0;
			bagConstraints.insets= new Insets(0,2,0,2);
			
		    textFieldAprovadoPor.setPreferredSize(new Dimension(100,22));
		    textFieldAprovadoPor.setMinimumSize(new Dimension(100,22));
		    
		    jButtonAprovadoPor.setPreferredSize(new Dimension(40,25));
		    jButtonCancelar.setPreferredSize(new Dimension(75,25));
		    
		    
		    add(labelAprovadoPor,bagConstraints);
		    
		    bagConstraints.insets= new Insets(0,2,0,5);    
		    bagConstraints.gridx++;
		    bagConstraints.weightx = 1;  
		    bagConstraints.gridwidth = 3;
		    bagConstraints.anchor = GridBagConstraints.EAST;
			bagConstraints.fill = GridBagConstraints.HORIZONTAL;
			add(textFieldAprovadoPor,bagConstraints);
			
			bagConstraints.insets= new Insets(0,1,0,0);   
			
			JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			botoes.add(jButtonAprovadoPor);
			botoes.add(jButtonCancelar);
			
			
			bagConstraints.gridy++;
			add(botoes,bagConstraints);
			
			bagConstraints.weightx = 1;
			bagConstraints.weighty = 1;
			bagConstraints.gridwidth = 3;
			bagConstraints.gridx = 0;
			bagConstraints.gridy++;
			bagConstraints.fill = GridBagConstraints.BOTH;
			add(new JLabel(),bagConstraints);
			

			Funcoes.montaEnter((JComponent) getContentPane());
		}
		
		 public void setTextFieldAprovadoPor(String textFieldAprovadoPor) {
			this.textFieldAprovadoPor.setText(textFieldAprovadoPor);
		 }
		 
		 public void setTextFieldAprovadoPor(String textFieldAprovadoPor, boolean editavel) {
				this.textFieldAprovadoPor.setText(textFieldAprovadoPor);
				this.textFieldAprovadoPor.setEditable(editavel);
			 }

		/**
		 * Empty text comes back as null, so callers can test for no approver with a null check.
		 */
		public String getTextFieldAprovadoPor() {
			return Funcoes.textoVazio(this.textFieldAprovadoPor.getText())? null:this.textFieldAprovadoPor.getText();
		}
		
		public void actionPerformed(ActionEvent e){
			
			if(e.getSource().equals(jButtonAprovadoPor)){
				// An empty name is refused only when the field is editable. When read-only, OK
				// closes whatever the field holds.
				if (getTextFieldAprovadoPor() == null && this.textFieldAprovadoPor.isEditable()) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Informe o nome do responsável.", 2);
					ScreenUtil.requisitarFoco(this.textFieldAprovadoPor);
					return;
				}
				
				setVisible(false);
			}
			else if(e.getSource().equals(jButtonCancelar)){
				// Cancel clears the name only when it is editable. A read-only preset value
				// survives Cancel.
				if (this.textFieldAprovadoPor.isEditable()) setTextFieldAprovadoPor(null);
				setVisible(false);
			}
			
		}
		
	}
	
}
