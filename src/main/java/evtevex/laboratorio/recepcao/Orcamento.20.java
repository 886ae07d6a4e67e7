package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoLogBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.service.recepcao.OrcamentoLogService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Orcamento extends FrmPadrao implements ActionListener {               

    /**
     * The rounding mode and number of places are read once per form instance and used for all
     * values on this form.
     */
    private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    private int CASAS = ParametrosGerais.getCasasPrecoExame();
    private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private boolean flagDialog = false;

    
    class DadosExameAgrupadoProposta implements Comparable{
        
        ExameMatColetaVO examePai = null; 
        ArrayList<DadosExameNormalProposta> listaExamesFilhos = null;
        Integer posicao = -1;
        int prazo = 0;
        BigDecimal valorExamePai = new BigDecimal("0");
        
        public DadosExameAgrupadoProposta(ExameMatColetaVO examePai, ArrayList<DadosExameNormalProposta> listaExamesFilhos, int posicao, BigDecimal valorExamePai){
            this.examePai = examePai;
            this.listaExamesFilhos = listaExamesFilhos;
            this.posicao = posicao;
            this.valorExamePai = valorExamePai;
            
            // The group's term is the largest child term; an empty list leaves it 0.
            for(int i=0;i<listaExamesFilhos.size();i++){
                prazo = (listaExamesFilhos.get(i).prazo > prazo ? listaExamesFilhos.get(i).prazo : prazo);
            }
            // Sorts the caller's list in place, so the list passed in is reordered too.
            ordenarDados();
        }

        public void ordenarDados() {
            Collections.sort(listaExamesFilhos);
        }    

        @Override
        public int compareTo(Object o) {
            if (!(o instanceof DadosExameAgrupadoProposta)) {
                return -1;
            }
            DadosExameAgrupadoProposta aux = (DadosExameAgrupadoProposta) o;           
            // Orders groups by material description joined directly to exam description, with no
            // separator between the two.
            String tmp = (examePai.getMaterial().getDescricao() + examePai.getExame().getDescricao());
            return tmp.compareTo(aux.examePai.getMaterial().getDescricao() + aux.examePai.getExame().getDescricao());
        }
        
        public int getPrazoEntrega() {
            return prazo;
        }
        
        public BigDecimal getValorExamePai() {
            return this.valorExamePai;
        }
        
        /**
         * Sums the children's gross values and rounds once at the end, so per-item fractions are
         * not rounded away before the total. With CASAS 2, 33.333 + 33.333 gives 66.67.
         */
        public BigDecimal getValorBrutoGrupo() {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (DadosExameNormalProposta aux : listaExamesFilhos) {                
                somatorio = somatorio.add(aux.getValorBrutoExame());
            }
            // Same rounding rule as the gross total, applied to the net value of each child.
            return somatorio.setScale(CASAS, ROUND);
        }
        
        public BigDecimal getValorLiquidoGrupo() {
            BigDecimal somatorio = BigDecimal.ZERO;;
            for (DadosExameNormalProposta aux : listaExamesFilhos) {                
                somatorio = somatorio.add(aux.getValorLiquidoExame());
            }
            return somatorio.setScale(CASAS, ROUND);
        }
    }
    
    class DadosExameNormalProposta implements Comparable{
        
        DadosExames exame = null;
        BigDecimal valorLiquidoExame = null;
        BigDecimal valorBrutoExame = null;
        int prazo = 0;
        int ordemAdicaoProposta = 0;
        String prazoDias = "";
        
        /**
         * Gross and net both start as the exam value rounded to CASAS; only the net is then
         * changed by the discount.
         */
        public DadosExameNormalProposta(String filial, DadosExames exame, RetornoDesconto desconto){
           this.exame = exame;                             
           this.valorBrutoExame = exame.getValor().setScale(CASAS, ROUND);
           this.valorLiquidoExame = exame.getValor().setScale(CASAS, ROUND);
           
           // A positive percentage wins over a fixed value; the fixed value applies only when no
           // positive percentage is set. Zero, negative or null discounts leave the net equal to
           // the gross.
           if (desconto != null) {
               if ((desconto.getPercentual() != null) && desconto.getPercentual().compareTo(BigDecimal.ZERO) > 0) {
                    // Net value after a percentage discount. The percentage is rounded to CASAS
                    // first, and the result keeps the product's scale rather than CASAS. Example:
                    // 50.00 at 10% gives 50.00 × 90.00 / 100 = 45.0000. Dividing by 100 always
                    // ends exactly, so it cannot throw for lack of a rounding mode.
                    valorLiquidoExame = (valorLiquidoExame.multiply(new BigDecimal("100").subtract(desconto.getPercentual().setScale(CASAS, ROUND))).divide(new BigDecimal("100")));
                } else if ((desconto.getValor() != null) && desconto.getValor().compareTo(BigDecimal.ZERO) > 0) {
                    valorLiquidoExame = valorLiquidoExame.subtract(desconto.getValor());                    
                }
            }
           
           // Reads the add order using the outer label's text as the budget code, so the label
           // must hold that code before any item is built. The order stays 0 when no row matches.
           ordemAdicaoProposta = buscaOrdemAdicaoExame(filial, exame, labelCodigo.getText());           
           // Without a delivery-term code, or when no row matches, prazo stays 0 and prazoDias
           // stays empty. A SQL error is only shown to the user, and the item is still built with
           // those defaults.
           if (exame.getCodPrazo() != null) {
               StringBuilder buf = new StringBuilder();
               buf.append(" SELECT prz_dias as dias,  prz_descricao ");
               buf.append("   FROM prazoentrega ");
               buf.append("  WHERE fil_codigo = ? ");
               buf.append("    AND prz_codigo = ? ");
               Statement st = Conexao.getStatement();
               PreparedStatement ps = null;
               try {                   
                   ps = st.getConnection().prepareStatement(buf.toString());
                   ps.setString(1, filial);
                   ps.setObject(2, exame.getCodPrazo());
                   ResultSet rs = ps.executeQuery();
                   if (rs.next()) {
                       prazo = rs.getInt("dias");
                       prazoDias = rs.getString("prz_descricao");                       
                   }
               } catch (SQLException e) {
                   ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível buscar o prazo de entrega do exame.\n" + e.getMessage(), e.getStackTrace());
               } finally {
                   fecharPreparedStatement(ps);
                   Conexao.fecharStatement(st);
               }               
           }                 
        }
        
        private int buscaOrdemAdicaoExame(String filial,  DadosExames exame, String codigoOrcamento) {
            int ordemAdicao = 0;
            StringBuilder buf = new StringBuilder();
            buf.append(" SELECT oce_ordemadicao ");
            buf.append("  FROM orcamentoconvenioexame ");
            buf.append("  WHERE fil_codigo = ? ");
            buf.append("   AND orc_codigo = ? ");
            buf.append("   AND exa_codigo = ? ");
            buf.append("   AND mco_codigo = ? ");
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            try {
                ps = st.getConnection().prepareStatement(buf.toString());
                ps.setString(1, filial);
                ps.setString(2, codigoOrcamento);
                ps.setObject(3, exame.getCodigo());
                ps.setInt(4, exame.getCodigoMaterialColetado());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    ordemAdicao = rs.getInt("oce_ordemadicao");
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(Orcamento.this, e.getMessage(), e.getStackTrace());               
            } finally {
                fecharPreparedStatement(ps);
                Conexao.fecharStatement(st);
            }
            return ordemAdicao;
        }
        
        @Override
        public int compareTo(Object o) {
            if (!(o instanceof DadosExameNormalProposta)) {
                return -1;
            }
            DadosExameNormalProposta aux = (DadosExameNormalProposta) o;           
            // Items sort by collected material joined to description, with no separator.
            String tmp = (exame.getMaterialColetadoExame() + exame.getDescricao());
            return tmp.compareTo(aux.getExame().getMaterialColetadoExame() + aux.getExame().getDescricao());
        }
        
        public DadosExames getExame() {
            return this.exame;
        }   
        
        public int getPrazoEntrega() {
            return prazo;
        }
        
        public BigDecimal getValorBrutoExame() {
            return this.valorBrutoExame;
        }
        
        public BigDecimal getValorLiquidoExame() {
            return this.valorLiquidoExame;
        }
        
        public String getPrazoDias() {
            return this.prazoDias;
        }

        public int getOrdemAdicaoProposta() {
            return this.ordemAdicaoProposta;
        }
    }
    
    class DialogoHistoricoOrcamento extends JDialog implements ActionListener {
        
        private static final int COLUNA_DATA_HORA = 0;
        private static final int COLUNA_USUARIO = 1;
        private static final int COLUNA_OBJETO = 2;        
        private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        /**
         * Only two columns are shown, but each row carries a third value, the log bean itself, at
         * COLUNA_OBJETO. visualizarHistorico reads it back from there.
         */
        private ModeloGridTable modeloHistorico = new ModeloGridTable(new String[] {"Data/Hora", "Usuário"});
        private JTable tableHistorico = new JTable(modeloHistorico);
        private JScrollPane scrollHistorico = new JScrollPane((tableHistorico));        
        private JButton buttonVisualizar = new JButton("Visualizar");
        private JButton buttonCancelar = new JButton("Cancelar");
        private OrcamentoService orcamentoService = new OrcamentoService();
        private OrcamentoLogService orcamentoLogService = new OrcamentoLogService();
        private Window owner = null;
        
        public DialogoHistoricoOrcamento(Window owner, String codigoFilial, String codigoOrcamento) {
            super(owner, "Selecione o histórico");
            this.owner = owner;
            // The logs are loaded in the constructor because, once shown, a modal dialog blocks
            // the caller until it closes. Showing the dialog is left to whoever creates it.
            setModal(true);
            montaTela();
            setLocationRelativeTo(owner);               
            buscaLogs(codigoFilial, codigoOrcamento);
        }           
        
        private void montaTela() {
            setSize(300, 300);
            setResizable(false);           
            setLayout(new BorderLayout());            
            add(scrollHistorico, BorderLayout.CENTER);
            add(panelBotoes, BorderLayout.SOUTH);
            modeloHistorico.setColumnSize(new int[] {130, 0}, tableHistorico);
            buttonVisualizar.setMnemonic('V');
            buttonVisualizar.addActionListener(this);
            panelBotoes.add(buttonVisualizar);
            buttonCancelar.setMnemonic('C');
            buttonCancelar.addActionListener(this);
            panelBotoes.add(buttonCancelar);            
            // Tratando a seleção da tabela. 
            tableHistorico.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    controlaCampos();
                }
            });
        }
        
        private void controlaCampos() {
            int row = tableHistorico.getSelectedRow();
            // Visualizar is enabled only while a row is selected.
            buttonVisualizar.setEnabled(row >= 0);
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == buttonVisualizar) {
                visualizarHistorico();
            } else if (e.getSource() == buttonCancelar) {
                setVisible(false);
            }            
        }
        
        private void visualizarHistorico() {
            int row = tableHistorico.getSelectedRow();
            if (row < 0) {
                return;
            }
            final JDialog dialogVisualizar = new JDialog(this);
            // The form's setVisible is overridden so that closing the form hides its host dialog
            // instead. A call with true does nothing here, so only the dialog controls when it is
            // shown.
            Orcamento orcamento = new Orcamento() {
                
                @Override
                public void setVisible(boolean isVisible) {
                    if (!isVisible) {
                        dialogVisualizar.setVisible(false);
                    }                    
                }                            
            };
            dialogVisualizar.setContentPane(orcamento);
            dialogVisualizar.setSize(650, 550);
            dialogVisualizar.setResizable(false);
            dialogVisualizar.setLocationRelativeTo(owner);
            OrcamentoLogBean orcamentoLog = (OrcamentoLogBean) modeloHistorico.getValueAt(row, COLUNA_OBJETO);
            if (orcamentoLog != null) {
                try {
                    // The historical budget is rebuilt from the log's XML. The window opens only
                    // if that gives a bean, and any failure while loading is shown as a message.
                    OrcamentoBean orcamentoBean = OrcamentoBean.desserializar(orcamentoLog.getXml());
                    if (orcamentoBean != null) {
                        orcamento.editar(orcamentoBean);
                        orcamento.controlaCampos(true);
                        dialogVisualizar.setTitle("Histórico de Alteração - Orçamento " + orcamentoLog.getOrcamento().getCodigo() + " - " + Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoLog.getDataHora()));
                        dialogVisualizar.setVisible(true);
                    }
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do orçamento.\n" + e.getMessage(), e.getStackTrace());
                }
            }                        
        }        
        
        private void buscaLogs(String codigoFilial, String codigoOrcamento) {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", codigoFilial);
            chaves.put("orc_codigo", codigoOrcamento);
            try {
                ArrayList<OrcamentoLogBean> listaLogs = orcamentoLogService.getBeans(chaves);
                preencheDadosLogs(listaLogs);
            } catch (ThreadDaoException e) {
               ErrorLogger.mostraMensagem(this, "Não foi possível carregar logs.\n" + e.getMessage(), e.getStackTrace()); 
            }
        }

        private void preencheDadosLogs(ArrayList<OrcamentoLogBean> listaLogs) {
            modeloHistorico.clear();
            if (listaLogs != null) {
                // Shows the logs in the reverse of OrcamentoLogBean's natural order. Null entries
                // are skipped.
                Collections.sort(listaLogs);               
                Collections.reverse(listaLogs);
                for (int i=0; i<listaLogs.size(); i++) {
                    OrcamentoLogBean aux = listaLogs.get(i);                    
                    if (aux != null) {
                        modeloHistorico.addLine(new Object[] {Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHora()), aux.getUsuario().getCodigo(), aux});
                    }                    
                }
            }
        }
    }    
            
    class AgrupamentoExames implements Comparable {
            
        String agrupamento = null;
        ArrayList<DadosExameNormalProposta> listaExames = null;
        Comparator<DadosExameNormalProposta> comparador = new Comparator<DadosExameNormalProposta>() {

                @Override
                public int compare(DadosExameNormalProposta o1, DadosExameNormalProposta o2) {
                    // The ordering parameters are read on every comparison, so a change takes
                    // effect on the next sort. "A" orders by exam code, then collected-material
                    // code, and ignores the sector option.
                    if (ParametrosGerais.getOrdemComprovante().equals("A")) {
                        int comparacao = o1.getExame().getCodigo().compareTo(o2.getExame().getCodigo());
                        if (comparacao == 0) {
                            return new Integer(o1.getExame().getCodigoMaterialColetado()).compareTo(new Integer(o2.getExame().getCodigoMaterialColetado()));
                        } else {
                            return comparacao;
                        }
                    } else {
                        // For any mode other than "A", the sector can be an optional first key
                        // ahead of the mode's own keys.
                        if (ParametrosGerais.getOrdenarSetor()) {
                            int comparacao = o1.getExame().getCodigoSetor().compareTo(o2.getExame().getCodigoSetor());
                            if (comparacao != 0) {
                                return comparacao;
                            }
                        }
                        if (ParametrosGerais.getOrdemComprovante().equals("C")) {
                            int comparacao = (new Integer((o1.getExame()).getOrdem()).compareTo(new Integer((o2.getExame()).getOrdem())));
                            if (comparacao == 0) {
                                comparacao = o1.getExame().getCodigo().compareTo(o2.getExame().getCodigo());
                                if (comparacao == 0) {
                                    return (new Integer(o1.getExame().getCodigoMaterialColetado()).compareTo(new Integer(o2.getExame().getCodigoMaterialColetado())));
                                } else {
                                    return comparacao;
                                }
                            } else {
                                return comparacao;
                            }
                        } else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
                            int comparacao = (new Integer((o1.getExame()).getPagina()).compareTo(new Integer((o2.getExame()).getPagina())));
                            if (comparacao == 0) {
                                comparacao = (new Integer((o1.getExame()).getOrdem()).compareTo(new Integer((o2.getExame()).getOrdem())));
                                if (comparacao == 0) {
                                    comparacao = o1.getExame().getCodigo().compareTo(o2.getExame().getCodigo());
                                    if (comparacao == 0) {
                                        return (new Integer(o1.getExame().getCodigoMaterialColetado()).compareTo(new Integer(o2.getExame().getCodigoMaterialColetado())));
                                    } else {
                                        return comparacao;
                                    }
                                } else {
                                    return comparacao;
                                }
                            } else {
                                return comparacao;
                            }
                        }
                        // Any other mode compares as equal after the sector. Collections.sort is
                        // stable, so those items keep the order they were added in.
                        return 0;
                    }
                }				
        };
            
        public AgrupamentoExames(String agrupamento) {
            this.agrupamento = agrupamento;
            listaExames = new ArrayList<DadosExameNormalProposta>();                
        }            
            
        public void addExame(DadosExameNormalProposta exame) {
            listaExames.add(exame);
        }
        
        public ArrayList<DadosExameNormalProposta> getListaExames() {
            if (listaExames == null) {
                return null;
            } else {
                // Sorts the stored list in place on every call, so callers always get it ordered
                // by the current parameters.
                Collections.sort(listaExames, comparador);
                return listaExames;
            }    
        }
        
        public int compareTo(Object o) {
            // Groups are ordered by their grouping text; comparing with anything else throws
            // ClassCastException.
            return agrupamento.compareTo(((AgrupamentoExames) o).agrupamento);
        }
        
        /**
         * Joins the exam codes with ", " in the comparator's order.
         */
        public String getCodigosExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!Funcoes.textoVazio(buf.toString())) {
                    buf.append(", ");
                }
                buf.append(exame.getExame().getCodigo());                
            }
            return buf.toString();
        }
        
        public String getDescricaoExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!Funcoes.textoVazio(buf.toString())) {
                    buf.append(", ");
                }
                buf.append(exame.getExame().getDescricao());                
            }
            return buf.toString();
        }
        
        /**
         * Lists each collected-material code once, in the position where it first appears in the
         * sorted list.
         */
        public String getCodigoMaterialExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            Set<Integer> codigos = new HashSet<Integer>();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!codigos.contains(exame.getExame().getCodigoMaterialColetado())) { 
                    if (!Funcoes.textoVazio(buf.toString())) {
                        buf.append(", ");
                    }
                    buf.append(exame.getExame().getCodigoMaterialColetado());    
                    codigos.add(exame.getExame().getCodigoMaterialColetado());
                }
            }
            return buf.toString();
        }
        
        /**
         * Lists each material description once, in order of first appearance.
         */
        public String getDescricaoMaterialExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            Set<String> descricoes = new HashSet<String>();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!descricoes.contains(exame.getExame().getMaterialColetadoExame())) {
                    if (!Funcoes.textoVazio(buf.toString())) {
                        buf.append(", ");
                    }
                    buf.append(exame.getExame().getMaterialColetadoExame());
                    descricoes.add(exame.getExame().getMaterialColetadoExame());
                }
            }
            return buf.toString();
        }
        
        /**
         * Lists each material abbreviation once, in order of first appearance.
         */
        public String getAbreviaturaMaterialExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            Set<String> descricoes = new HashSet<String>();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!descricoes.contains(exame.getExame().getAbreviaturaMaterialColetadoExame())) {
                    if (!Funcoes.textoVazio(buf.toString())) {
                        buf.append(", ");
                    }
                    buf.append(exame.getExame().getAbreviaturaMaterialColetadoExame());
                    descricoes.add(exame.getExame().getAbreviaturaMaterialColetadoExame());
                }
            }
            return buf.toString();
        }
    }    
    
    
     private void setFlagDialog(boolean b) {
        flagDialog = b;
    }

    /**
     * Errors on close are ignored so that the following close of the Statement in the same finally
     * still runs.
     */
    private void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // ignorado ao liberar recursos
            }
        }
    }

    private boolean getFlagDialog() {
        return flagDialog;
    }
      
}
