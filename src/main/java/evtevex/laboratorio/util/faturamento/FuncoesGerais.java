/*
 * Static helpers for the billing screens: they find the table inside a panel's scroll pane to
 * read, refresh, reselect or prune its rows, and recompute a DadosTotalGeral after the user edits
 * a surcharge, discount or expenses value in an AlterarValor dialog. They also queue a
 * requisition, its exams and the exams' images as name/value arrays through
 * DBUtil.insereExportaWeb. The remaining methods run SQL lookups for the transfer insurer, an
 * exam's default sector, a per-sector invoice summary and invoice tax-note status. Every query is
 * built by string concatenation, with numeric parts passed through numeroSQL. Methods that receive
 * a Statement leave it open, while methods calling Conexao.getStatement close theirs in a finally
 * block.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.financeiro.faturamento.ResumoFaturamento;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds only static members and no instance state. Each panel helper looks only at the panel's
 * direct children and acts on a JScrollPane whose viewport view is a JTable.
 */
public class FuncoesGerais {

    /**
     * Field selectors for mudaValor: ADICIONAL edits the surcharge, DESPESAS the expenses charge
     * and DESCONTO the discount percentage. Any other value leaves the dialog unbuilt, so
     * mudaValor does nothing.
     */
    public final static int ADICIONAL = 1;
    public final static int DESPESAS = 2;
    public final static int DESCONTO = 3;

    public static LinhasTabela pegaModeloFatura( JPanel panel ) {
        // Returns the model of the first qualifying table, cast to LinhasTabela. A table whose
        // model is of another type makes the cast throw ClassCastException.
        for ( int i=0; i<panel.getComponentCount(); i++ ) {
            Object o = panel.getComponent(i);
            if ( o instanceof JScrollPane ) {
                JScrollPane scroll = (JScrollPane) o;
                if ( scroll.getViewport().getView() instanceof JTable ) {
                    return (LinhasTabela) ((JTable) scroll.getViewport().getView()).getModel();
                }
            }
        }
        // Nested panels are not searched, so a table wrapped in a further JPanel gives null.
        return null;
    }

    /**
     * Atualiza a tabela de requisições para faturar.
     *
     */
    public static void atualizaModeloFatura( JPanel panel ) {
        // Unlike the getters, this loop does not stop at the first table: it refreshes every
        // qualifying scroll pane among the children.
        for ( int i=0; i<panel.getComponentCount(); i++ ) {
            Object o = panel.getComponent(i);
            if ( o instanceof JScrollPane ) {
                JScrollPane scroll = (JScrollPane) o;
                if ( scroll.getViewport().getView() instanceof JTable ) {
                    // The selected row is read before the structure-change event because JTable
                    // clears its selection when it handles that event. A value of -1 means nothing
                    // was selected, so nothing is restored.
                    int selecionado = ((JTable) scroll.getViewport().getView()).getSelectedRow();
                    ((LinhasTabela) ((JTable)scroll.getViewport().getView()).getModel()).fireTableStructureChanged();
                    // The same index is restored, not the same row object. If rows were reordered
                    // or removed by the refresh, a different row ends up selected.
                    if ( selecionado >= 0 ) {
                        ((JTable)scroll.getViewport().getView()).getSelectionModel().setSelectionInterval( selecionado, selecionado );
                    }
                }
            }
        }
    }

    /**
     * Returns the selected view row of the first table found. It gives -1 both when nothing is
     * selected and when the panel holds no table.
     */
    public static int pegaLinhaSelecionada( JPanel panel ) {
        for ( int i=0; i<panel.getComponentCount(); i++ ) {
            Object o = panel.getComponent(i);
            if ( o instanceof JScrollPane ) {
                JScrollPane scroll = (JScrollPane) o;
                if ( scroll.getViewport().getView() instanceof JTable ) {
                    return( ((JTable) scroll.getViewport().getView()).getSelectedRow() );
                }
            }
        }
        return( -1 );
    }

    public static void repaintTabela( JPanel panel ) {
        // Commits any open cell edit and forces immediate revalidation of each table in the panel.
        // The update event names only column 1 of the last row, e.g. row 4 of a five-row table, or
        // row -1 for an empty table. The model must be a DefaultTableModel for the cast to
        // succeed.
        for ( int i=0; i<panel.getComponentCount(); i++ ) {
            Object o = panel.getComponent(i);
            if ( o instanceof JScrollPane ) {
                JScrollPane scroll = (JScrollPane) o;
                if ( scroll.getViewport().getView() instanceof JTable ) {
                    JTable tabela = (JTable) scroll.getViewport().getView();
                    ((DefaultTableModel)tabela.getModel()).fireTableCellUpdated( tabela.getRowCount()-1, 1 );
                    if ( tabela.getCellEditor() != null ) {
                        tabela.getCellEditor().stopCellEditing();
                    }
                    // addInvalidComponent followed at once by validateInvalidComponents lays the
                    // table out now, instead of waiting for a later pass of the repaint manager.
                    RepaintManager.currentManager( Laboratorio.getInstancia() ).addInvalidComponent( tabela );
                    RepaintManager.currentManager( Laboratorio.getInstancia() ).validateInvalidComponents();
                }
            }
        }
    }
    
    /**
     * Atualiza o conteúdo de um JTable.
     *
     * @param tabela
     */    
    public static void repaintTabela( JTable tabela )
    {
     // The editor is stopped before fireTableDataChanged so that a value still being typed is
     // committed to the model first, rather than lost when the table reloads its cells. The model
     // must extend AbstractTableModel.
     if ( tabela.getCellEditor() != null )
       tabela.getCellEditor().stopCellEditing();

     ((AbstractTableModel)tabela.getModel()).fireTableDataChanged();
     RepaintManager.currentManager( Laboratorio.getInstancia() ).addInvalidComponent( tabela );
     RepaintManager.currentManager( Laboratorio.getInstancia() ).validateInvalidComponents();
    }

    /**
     * Works like the one-argument panel variant, but the update event targets column 1 of the
     * given row. linha is passed on without a range check.
     */
    public static void repaintTabela( JPanel panel, int linha ) {
        for ( int i=0; i<panel.getComponentCount(); i++ ) {
            Object o = panel.getComponent(i);
            if ( o instanceof JScrollPane ) {
                JScrollPane scroll = (JScrollPane) o;
                if ( scroll.getViewport().getView() instanceof JTable ) {
                    JTable tabela = (JTable) scroll.getViewport().getView();
                    ((DefaultTableModel)tabela.getModel()).fireTableCellUpdated( linha, 1 );
                    if ( tabela.getCellEditor() != null ) {
                        tabela.getCellEditor().stopCellEditing();
                    }
                    RepaintManager.currentManager( Laboratorio.getInstancia() ).addInvalidComponent( tabela );
                    RepaintManager.currentManager( Laboratorio.getInstancia() ).validateInvalidComponents();
                }
            }
        }
    }

    /**
     * Retorna o JTable contido no painel.
     *
     * @param panel
     * @return o JTable encontrado ou null
     */
    public static JTable pegaTabela( JPanel panel ) {
        // Uses the same search as pegaModeloFatura but returns the JTable itself, so callers can
        // reach its selection, editor or renderers.
        for ( int i=0; i<panel.getComponentCount(); i++ ) {
            Object o = panel.getComponent(i);
            if ( o instanceof JScrollPane ) {
                JScrollPane scroll = (JScrollPane) o;
                if ( scroll.getViewport().getView() instanceof JTable ) {
                    return( (JTable) scroll.getViewport().getView() );
                }
            }
        }
        return( null );
    }

    /**
     * Remove os exames não marcados. Se não sobrar exame marcado, as requisições
     * são removidas da relação.
     *
     * @param panel
     */
    public static void removeExamesDeselecionadosFaturamento( JPanel panel ) {
        // Rows whose column 0 is not a DadosFaturamento are left untouched. A null model makes the
        // loop a no-op.
        LinhasTabela linhas = pegaModeloFatura( panel );
        for ( int i=0; linhas!=null&&i<linhas.getRowCount(); i++ ) {
            if ( linhas.getValueAt(i, 0) instanceof DadosFaturamento ) {
                DadosFaturamento req = (DadosFaturamento) linhas.getValueAt( i, 0);
                ArrayList<DadosExameFaturamento> exames = req.getExames();
                // Exams not flagged for billing are removed through the list returned by
                // getExames(), and j-- keeps the element that shifts into slot j from being
                // skipped. Example: flags [true,false,false,true] → removing at j=1 leaves
                // [t,f,t], then j returns to 1 and removes again, leaving [t,t].
                for ( int j=0; j<exames.size(); j++ ) {
                    DadosExameFaturamento exa = exames.get(j);
                    if ( exa.getFaturar(  ) == false ) {
                        exames.remove( j );
                        j--;
                    }
                }
                // A request left with no exams is dropped from the table. i-- makes the loop look
                // at index i again, which is where the next row lands if removeLinha shifts later
                // rows up.
                if ( exames.size( ) == 0 ) {
                    linhas.removeLinha( i );
                    i--;
                }
            }
        }
    }

    /**
     * Verifica se há exames marcados na tabela de requisições para faturar.
     * 
     * @param panel
     * @return 
     */
    public static boolean haExamesFaturamento( JPanel panel ) {
        // Stops at the first exam flagged for billing. Returns false when the panel has no model,
        // no DadosFaturamento rows, or only unflagged exams.
        LinhasTabela linhas = pegaModeloFatura( panel );
        for ( int i=0; linhas!=null&&i<linhas.getRowCount(); i++ ) {
            if ( linhas.getValueAt(i, 0) instanceof DadosFaturamento ) {
                DadosFaturamento req = (DadosFaturamento) linhas.getValueAt( i, 0);
                ArrayList<DadosExameFaturamento> exames = req.getExames();
                for ( int j=0; j<exames.size(); j++ ) {
                    DadosExameFaturamento exa = exames.get(j);
                    if ( exa.getFaturar(  ) == true ) {
                        return( true );
                    }
                }
            }
        }
        return( false );
    }

    /**
     * Altera o valor do adicional, do desconto ou das despesas e recalcula o total.
     *
     */
    public static void mudaValor( Window owner, int campo, DadosTotalGeral lTotal ) {
        // For the chosen field, the dialog is preloaded with the current value and description.
        // The discount is shown as the stored percentage with an extra true argument, and expenses
        // get an empty description.
        AlterarValor lix = null;

        if ( campo == ADICIONAL ) {
            lix = new AlterarValor( owner, true );
            lix.setMensagem( "Adicional" );
            lix.setValor( lTotal.getAdicional().doubleValue(), lTotal.getDescricaoAcrescimo() );
        } else if ( campo == DESCONTO ) {
            lix = new AlterarValor( owner, true );
            lix.setMensagem( "Desconto" );
            lix.setValor( lTotal.getPercentualBonus().doubleValue(), true, lTotal.getDescricaoDesconto() );
        } else if ( campo == DESPESAS ) {
            lix = new AlterarValor(owner, false);
            lix.setMensagem( "Despesas" );
            lix.setValor( lTotal.getCobranca().doubleValue(), "" );
        }

        if ( lix != null ) {
            lix.setVisible( true );
            // Nothing in lTotal changes unless the dialog reports OK once setVisible returns.
            if ( lix.isOK() == true ) {
                if ( campo == ADICIONAL ) {
                    if ( lix.isPercentual() == true ) {
                        // A percentage surcharge applies to exams plus materials only, rounded to
                        // the total's decimal places and rounding mode. Example: 100 + 50 at 10
                        // gives 150 × 10 / 100 = 15.00 with two decimals. Building each BigDecimal
                        // from the value's text keeps decimals such as 0.1 exact.
                        lTotal.setAdicional( lTotal.getTotalExames( ).add(lTotal.getTotalMateriais() ).multiply( new BigDecimal( String.valueOf(lix.getValor()) ) ).divide( new BigDecimal( 100 ), lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() ) );
                    } else {
                        lTotal.setAdicional( new BigDecimal( String.valueOf(lix.getValor()) ).setScale( lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() ) );
                    }
                    // A zero surcharge clears its description, so no label is kept for a zero
                    // amount.
                    if ( lTotal.getAdicional().compareTo( BigDecimal.ZERO ) == 0) {
                        lTotal.setDescricaoAcrescimo("");
                    } else {
                        lTotal.setDescricaoAcrescimo(lix.getDescricao());
                    }
                } else if ( campo == DESCONTO ) {
                    if ( lix.isPercentual() == true ) {
                        // A percentage discount is stored as entered, so 10 means 10%.
                        lTotal.setPercentualBonus( new BigDecimal( String.valueOf(lix.getValor()) ) );
                    } else if ( lTotal.getTotal().compareTo( BigDecimal.ZERO ) > 0 ) {
                        BigDecimal p;
                        // The amount is scaled and multiplied by 100, then divided by exams plus
                        // materials at four decimals, rounding up. Example with two decimals: 10
                        // against a base of 300 gives 1000.00 / 300 = 3.3334.
                        p = new BigDecimal( String.valueOf(lix.getValor()) ).setScale( lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() ).multiply( new BigDecimal( 100 ) ).setScale( lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() );
                        BigDecimal divisor = lTotal.getTotalExames( ).add( lTotal.getTotalMateriais() );
                        BigDecimal percentual = BigDecimal.ZERO;
                        // A zero base leaves the percentage at zero instead of dividing by zero,
                        // which would throw ArithmeticException.
                        if ( divisor.compareTo( BigDecimal.ZERO ) > 0 ) {
                            percentual = p.divide( divisor, 4, RoundingMode.UP );
                        }
                        lTotal.setPercentualBonus(percentual);
                    }
                    // A zero discount percentage clears the discount description, the same way the
                    // surcharge does.
                    if ( lTotal.getPercentualBonus().compareTo( BigDecimal.ZERO ) == 0 ) {
                        lTotal.setDescricaoDesconto("");
                    } else {
                        lTotal.setDescricaoDesconto(lix.getDescricao());
                    }
                } else if ( campo == DESPESAS ) {
                    if ( lix.isPercentual() == true ) {
                        // A percentage of expenses is taken from getTotal(), the total stored
                        // before this recalculation, which already includes the earlier discount,
                        // surcharge and expenses. Example: total 135 at 2 gives 2.70.
                        lTotal.setCobranca( lTotal.getTotal().multiply( new BigDecimal( String.valueOf( lix.getValor() ) ) ).divide( new BigDecimal( 100 ), lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() ) );
                    } else {
                        lTotal.setCobranca( new BigDecimal( String.valueOf(lix.getValor()) ).setScale( lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() ) );
                    }
                }

                //Soma ao total.
                BigDecimal total = lTotal.getTotalExames( ).add( lTotal.getTotalMateriais() );
                // Total = base − base × discount% / 100 + surcharge + expenses, where base is
                // exams plus materials. Example: base 150, discount 10, surcharge 15, expenses
                // 2.70 → 150 − 15.00 + 15 + 2.70 = 152.70. This runs after any confirmed change,
                // so every field feeds the result.
                lTotal.setTotal( total.subtract( total.multiply( lTotal.getPercentualBonus() ).divide( new BigDecimal( 100 ), lTotal.getCasasDecimais(), lTotal.getTipoArredondamento() ) ).add( lTotal.getAdicional( ) ).add( lTotal.getCobranca() ) );
            }
        }
    }

    /**
     * 
     * Método para reenviar registro de requisição para a Web. 
     *
     * @param stRequisicao
     * @param stDadosRequisicao1
     * @param st
     * @param stDadosExame
     * @param filial
     * @param requisicao
     * @throws Exception 
     */
    public static void reenviarRequisicaoWeb( Statement  stRequisicao
                                            , Statement  stDadosRequisicao1
                                            , Statement  st
                                            , Statement  stDadosExame
                                            , String     filial
                                            , String     requisicao
                                            ) throws Exception {
        // Nothing is queued unless web export is enabled in Variaveis.exportarWebFilial.
        if ( Variaveis.exportarWebFilial ) {
            StringBuilder buf = new StringBuilder();
            
            // The left joins keep the request when its destination, collection or patient row is
            // missing. The joined columns then come back null.
            buf.append( "select a.req_codigo, a.req_data, a.req_hora, b.des_descricao, a.des_codigo, " );
            buf.append( "c.col_descricao, a.con_codigo, a.req_idade, a.req_anomes, d.pac_datanasc, a.req_senhaweb, a.ent_codigo, " );
            buf.append( "a.med_conselho, a.med_crm, a.med_uf, b.des_enviarweb, a.req_total, a.req_totpago, a.pac_codigo " );
            buf.append( "from requisicao a " );
            buf.append( "left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo " );
            buf.append( "left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo " );
            buf.append( "left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo " );
            // filial and requisicao must be numeric text, because numeroSQL parses them with
            // BigDecimal.
            buf.append( "where a.fil_codigo = " ).append( numeroSQL( filial ) ).append( " " );
            buf.append( "and a.req_codigo = " ).append( numeroSQL( requisicao ) ).append( " " );

            ResultSet rs = Conexao.executeQuery( stRequisicao, buf );

            // Only the first row is used. If des_enviarweb is false, or SQL NULL (which getBoolean
            // reads as false), nothing is queued.
            if ( rs.next( ) ) {
                // se o registro esta liberado para envio
                if ( rs.getBoolean( "des_enviarweb" ) ) {
                    // Holds 19 name/value pairs: each even index carries a field name and the next
                    // odd index its value. insereExportaWeb receives the array with table
                    // "requisicao" and operation "I".
                    String[] comandoRequisicao = new String[38];
                    comandoRequisicao[0] = ( "codigoBase" );
                    comandoRequisicao[1] = ( Variaveis.codigoBaseWeb );
                    comandoRequisicao[2] = ( "codigoRequisicao" );
                    // formataCodigoRequisicao is given stDadosRequisicao1, not stRequisicao, whose
                    // ResultSet is still being read. In JDBC, running another query on a Statement
                    // closes its open ResultSet.
                    comandoRequisicao[3] = ( IntegracaoUtil.formataCodigoRequisicao( filial, rs.getString( "req_codigo" ), stDadosRequisicao1 ) );
                    comandoRequisicao[4] = ( "dataRequisicao" );
                    comandoRequisicao[5] = ( Funcoes.formataData( rs.getDate( "req_data" ) ) );
                    comandoRequisicao[6] = ( "horaRequisicao" );
                    comandoRequisicao[7] = ( rs.getString( "req_hora" ) );
                    comandoRequisicao[8] = ( "destinoRequisicao" );
                    comandoRequisicao[9] = ( rs.getString( "des_descricao" ) );
                    comandoRequisicao[10] = ( "coletaRequisicao" );
                    comandoRequisicao[11] = ( rs.getString( "col_descricao" ) );
                    comandoRequisicao[12] = ( "codigoConvenioRequisicao" );
                    comandoRequisicao[13] = ( rs.getString( "con_codigo" ) );
                    comandoRequisicao[14] = ( "idadeRequisicao" );
                    // The age value is the number, a space, and Tipos.tipoIdade of req_anomes.
                    comandoRequisicao[15] = ( rs.getString( "req_idade" ) + " " + Tipos.tipoIdade( rs.getString( "req_anomes" ) ) );
                    comandoRequisicao[16] = ( "dataNascimentoRequisicao" );
                    // The birth date is sent empty when DBUtil.campoNull reports the column as
                    // null.
                    comandoRequisicao[17] = ( !DBUtil.campoNull( rs.getString( "pac_datanasc" ) ) ? Funcoes.formataData( rs.getDate( "pac_datanasc" ) ) : "" );
                    comandoRequisicao[18] = ( "senhaRequisicao" );
                    comandoRequisicao[19] = ( rs.getString( "req_senhaweb" ) );
                    comandoRequisicao[20] = ( "conselhoMedicoRequisicao" );
                    comandoRequisicao[21] = ( rs.getString( "med_conselho" ) );
                    comandoRequisicao[22] = ( "crmMedicoRequisicao" );
                    comandoRequisicao[23] = ( rs.getString( "med_crm" ) );
                    comandoRequisicao[24] = ( "ufMedicoRequisicao" );
                    comandoRequisicao[25] = ( rs.getString( "med_uf" ) );
                    comandoRequisicao[26] = ( "valorPagoRequisicao" );
                    comandoRequisicao[27] = ( Funcoes.limpaDecimal( rs.getString( "req_totpago" ) ) );
                    comandoRequisicao[28] = ( "valorRequisicao" );
                    comandoRequisicao[29] = ( Funcoes.limpaDecimal( rs.getString( "req_total" ) ) );
                    comandoRequisicao[30] = ( "codigoPacienteRequisicao" );
                    comandoRequisicao[31] = ( rs.getString( "pac_codigo" ) );
                    comandoRequisicao[32] = ( "codigoDestinoRequisicao" );
                    comandoRequisicao[33] = ( rs.getString( "des_codigo" ) );
                    comandoRequisicao[34] = ( "entidadeRequisicao" );
                    // A missing entity is sent as the text "null", not as a Java null.
                    comandoRequisicao[35] = ( DBUtil.campoNull( rs.getString( "ent_codigo" ) ) ? "null" : rs.getString( "ent_codigo" ) );
                    comandoRequisicao[36] = ( "resultadoPdfRequisicao" );
                    // PDF content is produced only when ExportaWeb.isGerarPdfResultado is true for
                    // the branch, and is sent as Base64 text. It stays empty when no PDF bytes
                    // come back. stRequisicao is reused here only after every column of rs has
                    // been read.
                    String tmp = "";
                    if ( ExportaWeb.isGerarPdfResultado( stRequisicao, filial ) ) {
                        RetornoImpressaoResultados retornoPdf = ImpressaoResultados.imprimirExamesPdfWeb( filial, requisicao, false );
                        tmp = retornoPdf.getResultadoPdfWeb( ) != null ? new Base64( ).encodeAsString( retornoPdf.getResultadoPdfWeb( ) ) : "";
                    }
                    comandoRequisicao[37] = ( tmp );

                    // The requisition record is queued before its exams, which follow through
                    // exportaExameRequisicaoWeb.
                    DBUtil.insereExportaWeb( stRequisicao, "requisicao", "I", comandoRequisicao );
                    
                    // Exporta os exames da requisição para a Web.
                    exportaExameRequisicaoWeb( stRequisicao, stDadosRequisicao1, st, stDadosExame, filial, requisicao );

                }
            }
        }
    }
    
    private static void exportaExameRequisicaoWeb( Statement  stRequisicao
                                                 , Statement  stDadosRequisicao1
                                                 , Statement  st
                                                 , Statement  stDadosExame
                                                 , String     filial
                                                 , String     requisicao
                                                 ) throws Exception {        
        // Read once per call. In PDF mode each exam's laudo and text result are left empty,
        // matching the PDF attached in reenviarRequisicaoWeb.
        boolean      resultadoPdf = ExportaWeb.isGerarPdfResultado( stRequisicao, filial );
        StringBuilder buf         = new StringBuilder();

        // seleciona os exames da requisição
        buf.append( "select a.exa_codigo, a.mco_codigo, pegaResultadoExame(a.fil_codigo, " );
        buf.append( "a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, " );
        buf.append( "a.usr_codassina, b.usr_nome, a.exr_situacao, " );
        buf.append( "a.exr_datamaterial, r.con_codigo, r.des_codigo, r.req_idade, r.req_anomes, a.met_codigo " );
        buf.append( "from examerequisicao a " );
        buf.append( "left join usuario b on a.usr_codassina = b.usr_codigo " );
        buf.append( "left join requisicao r on a.fil_codigo = r.fil_codigo and a.req_codigo = r.req_codigo " );
        buf.append( "where a.fil_codigo = " ).append( numeroSQL( filial ) ).append( " " );
        buf.append( "and a.req_codigo = " ).append( numeroSQL( requisicao ) ).append( " " );

        // rs comes from stDadosExame, a statement no other call in the loop receives. The loop's
        // ResultSet therefore stays open while those calls run their own queries.
        ResultSet rs = Conexao.executeQuery( stDadosExame, buf );

        // para cada registro encontrado, monta os comandos de envio.
        while ( rs.next( ) ) {
            // Material and exam data are loaded for each row through ExameUtil. The exam and
            // material codes that are sent come from these objects, not straight from rs.
            DadosMaterial m = ExameUtil.getDadosMaterial( filial, rs.getInt( "mco_codigo" ) );
            DadosExames   d = ExameUtil.getDadosExame( filial, rs.getString( "exa_codigo" ), m );
            // inseri na tabela de exportação.
            String[] comandoExameRequisicao = new String[32];

            comandoExameRequisicao[0] = ( "codigoBase" );
            comandoExameRequisicao[1] = ( Variaveis.codigoBaseWeb );
            comandoExameRequisicao[2] = ( "codigoRequisicao" );
            comandoExameRequisicao[3] = ( IntegracaoUtil.formataCodigoRequisicao( filial, requisicao, stRequisicao ) );
            comandoExameRequisicao[4] = ( "codigoExameRequisicao" );
            comandoExameRequisicao[5] = ( d.getCodigo() );
            comandoExameRequisicao[6] = ( "materialExameRequisicao" );
            comandoExameRequisicao[7] = ( String.valueOf( m.getCodigo( ) ) );
            comandoExameRequisicao[8] = ( "descricaoMaterialExameRequisicao" );
            comandoExameRequisicao[9] = ( m.getDescricao( ) );
            comandoExameRequisicao[10] = ( "dataColetaExameRequisicao" );
            // The collection date is sent only when the situation is present and is neither "F"
            // nor "R"; otherwise it is empty.
            comandoExameRequisicao[11] = ( rs.getString( "exr_situacao" ) != null && !rs.getString( "exr_situacao" ).equals( "F" ) && !rs.getString( "exr_situacao" ).equals( "R" ) ? Funcoes.formataData( rs.getDate( "exr_datamaterial" ) ) : "" );
            comandoExameRequisicao[12] = ( "horaColetaExameRequisicao" );
            // The hour additionally requires exr_datamaterial to be non-null and non-blank, and is
            // read as a timestamp.
            comandoExameRequisicao[13] = ( rs.getString( "exr_situacao" ) != null && !rs.getString( "exr_situacao" ).equals( "F" ) && !rs.getString( "exr_situacao" ).equals( "R" ) && !DBUtil.campoNull( rs.getString("exr_datamaterial") ) && !Funcoes.textoVazio( rs.getString("exr_datamaterial") ) ? Funcoes.formataHora( rs.getTimestamp( "exr_datamaterial" ), false ) : "" );
            comandoExameRequisicao[14] = ( "paginaExameRequisicao" );
            // Page and order are sent as the text "null".
            comandoExameRequisicao[15] = ( "null" );
            comandoExameRequisicao[16] = ( "ordemExameRequisicao" );
            comandoExameRequisicao[17] = ( "null" );
            comandoExameRequisicao[18] = ( "situacaoExameRequisicao" );
            comandoExameRequisicao[19] = ( rs.getString( "exr_situacao" ) );
            comandoExameRequisicao[20] = ( "assinaturaExameRequisicao" );
            comandoExameRequisicao[21] = ( rs.getString( "usr_codassina" ) );

            comandoExameRequisicao[22] = "nomeAssinaturaExameRequisicao";
            comandoExameRequisicao[23] = rs.getString( "usr_nome" );
            comandoExameRequisicao[24] = "resultadoExameRequisicao";
            String rst = "";
            Map map = null;
            // A laudo is built only outside PDF mode and only when the stored result is non-empty.
            // map is kept for the image step below.
            if ( !resultadoPdf && !Funcoes.textoVazio( rs.getString( "exr_resultado" ) ) ) {
                String resultado = rs.getString( "exr_resultado" );
                map = ResultadosUtil.geraResultadoParaWeb( //
                    stRequisicao, stDadosRequisicao1, st, //
                    String.valueOf( filial ), false, //
                    requisicao, d.getCodigo(), String.valueOf( m.getCodigo( ) ), //
                    resultado, false //
                                             );
                // An empty string stands in when the map is null or has no "laudo" entry.
                rst = map != null && map.get( "laudo" ) != null ? ( String ) map.get( "laudo" ) : "";
            }
            // In PDF mode this value is always empty.
            comandoExameRequisicao[25] = !resultadoPdf && rst != null ? rst : "";
            comandoExameRequisicao[26] = "dataEnvioExameRequisicao" ;
            // Sent as the literal text current_timestamp, not as a time computed in Java.
            comandoExameRequisicao[27] = "current_timestamp";
            comandoExameRequisicao[28] = "resultadoTextoExameRequisicao";

            // The text result is built from the request's insurer, destination, age, method and
            // the laudo in rst, which is empty when none was built. It is computed in PDF mode too
            // but discarded there.
            String resultadoTexto = ResultadosUtil.geraResultadoTextoParaWeb( //
                stRequisicao, filial, //
                rs.getString( "con_codigo" ), //
                rs.getString( "des_codigo" ), //
                rs.getInt( "req_idade" ), //
                rs.getString( "req_anomes" ), //
                d.getCodigo(), m.getCodigo(), //
                rs.getString( "met_codigo" ), //
                rst //
                                                                               );
            comandoExameRequisicao[29] = resultadoPdf ? "" : resultadoTexto;

            // Unlike the other calls, this overload takes the branch first and an extra true flag.
            DBUtil.insereExportaWeb( String.valueOf( filial ), stRequisicao, "requisicaoexame", "I", true, comandoExameRequisicao );

            // ------------------------------------------------------------
            // Remove as imagens do exame já enviadas para a Web e, se houver
            // imagens no resultado, envia-as novamente.
            Map<Integer, String> imagens = null;
            // A delete command keyed by base, request, exam and material is queued for every exam,
            // even one with no new images. Previously exported images for that exam are therefore
            // cleared, and the delete is queued before any insert.
            String[] comandoExcluiImagens = new String[8];
            comandoExcluiImagens[0] = ( "codigoBase" );
            comandoExcluiImagens[1] = ( Variaveis.codigoBaseWeb );
            comandoExcluiImagens[2] = ( "codigoRequisicao" );
            comandoExcluiImagens[3] = ( IntegracaoUtil.formataCodigoRequisicao( filial, requisicao, stRequisicao ) );
            comandoExcluiImagens[4] = ( "codigoExameRequisicao" );
            comandoExcluiImagens[5] = ( d.getCodigo() );
            comandoExcluiImagens[6] = ( "materialExameRequisicao" );
            comandoExcluiImagens[7] = ( String.valueOf( m.getCodigo( ) ) );

            DBUtil.insereExportaWeb( stRequisicao, "requisicaoexameimagem", "D", comandoExcluiImagens );
            
            // Se há imagens a enviar.
            if ( map != null ) {
                imagens = ( Map<Integer, String> ) map.get( "imagens" );
                if ( !imagens.isEmpty( ) ) {
                    // One array is reused for all images. The name slots are set once, and the
                    // value slots are overwritten before each insert, with the map key sent as
                    // codigoImagemExame.
                    String[] comandoInserirImagens = new String[12];
                    comandoInserirImagens[0]  = ( "codigoBase" );
                    comandoInserirImagens[2]  = ( "codigoRequisicao" );
                    comandoInserirImagens[4]  = ( "codigoExameRequisicao" );
                    comandoInserirImagens[6]  = ( "materialExameRequisicao" );
                    comandoInserirImagens[8]  = ( "codigoImagemExame" );
                    comandoInserirImagens[10] = ( "imagemExame" );
                    for ( Integer i : imagens.keySet( ) ) {
                        comandoInserirImagens[1] = Variaveis.codigoBaseWeb;
                        comandoInserirImagens[3] = IntegracaoUtil.formataCodigoRequisicao( filial, requisicao, stRequisicao );
                        comandoInserirImagens[5] = d.getCodigo();
                        comandoInserirImagens[7] = String.valueOf( m.getCodigo( ) );
                        comandoInserirImagens[9] = i.toString();
                        comandoInserirImagens[11] = imagens.get( i );

                        DBUtil.insereExportaWeb( stRequisicao, "requisicaoexameimagem", "I", comandoInserirImagens );
                    }

                }
            }
            // ------------------------------------------------------------

            ExportaWeb.atualizaPaginaOrdemExameWeb(
                                                   stRequisicao
                                                 , filial
                                                 , requisicao
                                                 , Variaveis.codigoBaseWeb
                                                  );

        }
    }
    
    /**
     * Verifica se o convênio do repasse confere com o lançado no faturamento.
     * 
     * @param st    stetement
     * @param d     Dados do faturamento.
     * @return      True se o convênio do repasse for o mesmo do faturamento.
     * @throws SQLException 
     */
    public static boolean convenioRepasseFaturado( Statement st, DadosFaturamento d ) throws SQLException {
        StringBuilder        buf;
        ResultSet            rs;
       
        buf = new StringBuilder();
        //verifica se o convênio selecionado é o mesmo do repasse:
        //se sim, retorna true; se não, retorna false.
        buf.append( "select con_codrepasse from requisicao where " );
        buf.append( "fil_codigo = " ).append( numeroSQL( String.valueOf( d.getCodigoFilial( ) ) ) );
        buf.append( " and req_codigo = " ).append( numeroSQL( String.valueOf( d.getRequisicao( ) ) ) );
        
        // Returns true only when the request row exists, con_codrepasse is not null and it equals
        // d.getCodigoConvenio(). No row, a null column or a different insurer gives false.
        rs = Conexao.executeQuery( st, buf );
        if ( rs.next( ) && !DBUtil.campoNull( rs.getString( "con_codrepasse" ) ) && 
                rs.getInt( "con_codrepasse" ) == d.getCodigoConvenio( ) ) {
            return true;
        }
        return false;                       
    }

    /**
     * Verifica se o exame foi encontrado na lista de faturamento.
     *
     * @param d
     * @param e
     * @param buscarExamePai
     * @return - Posição(ões) do exame na linha ou null
     */
    public static Integer[] achaExame( DadosFaturamento d, DadosExameFaturamento e,
                                       boolean buscarExamePai ) {
        // The exact pass comes first: exam code equal and material equal by Objects.equals, so two
        // null materials count as a match. It returns a one-element array with the first matching
        // index.
        for ( int i=0; i<d.getExamesCount(); i++ ) {
            DadosExameFaturamento x = d.getExame( i );
            if ( x.getCodigoExame( ).equals( e.getCodigoExame( ) ) && Objects.equals( x.getCodigoMaterial( ), e.getCodigoMaterial( ) ) ) {
                return( new Integer[] {i} );
            }
        }

        // The fallback collects every exam whose parent matches e's code and material. Example: X
        // on material 1 is absent, but rows 2 and 5 have parent X/1 → {2,5}. e.getCodigoMaterial()
        // must be non-null here because intValue unboxes it.
        if ( buscarExamePai ) {
            ArrayList<Integer>          exames;

            exames = new ArrayList<>();
            for ( int i=0; i<d.getExamesCount(); i++ ) {
                DadosExameFaturamento x = d.getExame( i );
                if ( x.getExamePai().getCodigo().equals(e.getCodigoExame()) &&
                     x.getExamePai().getMaterial() == e.getCodigoMaterial().intValue() ) {
                    exames.add( i );
                }
            }
            if ( exames.isEmpty( ) == false ) {
                return( exames.toArray( new Integer[0] ) );
            }
            // Returns null, not an empty array, when nothing matches, so callers must check for
            // null.
            return( null );
        } else {
            return( null );
        }
    }

    /**
     * Monta a legenda de cor de fundo para a relação.
     *
     * @param panelLegenda
     */
    public static void montaLegenda(JPanel panelLegenda) {
        JLabel l1, l2, l3, l4, l5;
        
        // Left-aligned FlowLayout with a 5-pixel horizontal gap and no vertical gap. The preferred
        // height of 15 sizes the strip for one row of 8-point labels.
        panelLegenda.setLayout( new FlowLayout(  FlowLayout.LEFT, 5, 0 ) );
        panelLegenda.setPreferredSize( new Dimension( 100, 15 ) );

        l1 = new JLabel( "Requisição incompleta (fat. eletrônico)" );
        l3 = new JLabel( "Deve guia" );
        l4 = new JLabel( "Motivo de prazo" );
        l5 = new JLabel( "Sem conferência" );
        l2 = new JLabel( "Exame proibido" );

        // Each of the four colour entries gets an 8×8 legend icon built from an
        // EditorDadosFaturamento colour, with Color.BLACK as the final argument.
        l1.setIcon( ImagemUtils.criarImagemLegenda( 8, 8, EditorDadosFaturamento.COR_INCOMPLETO_REQUISICAO, Color.BLACK  ) );
        l3.setIcon( ImagemUtils.criarImagemLegenda( 8, 8, EditorDadosFaturamento.COR_DEVE_GUIA, Color.BLACK ) );
        l4.setIcon( ImagemUtils.criarImagemLegenda( 8, 8, EditorDadosFaturamento.COR_MOTIVO_PRAZO, Color.BLACK  ) );
        l5.setIcon( ImagemUtils.criarImagemLegenda( 8, 8, EditorDadosFaturamento.COR_SEM_CONFERENCIA, Color.BLACK  ) );
        // The prohibited-exam entry uses the warning image resource instead of a colour square.
        l2.setIcon( ImagemUtils.carregaImagemEvtevex( "warning.png" ) );

        // All five labels take l1's font family at plain 8 point.
        l1.setFont( new Font( l1.getFont( ).getName( ), Font.PLAIN, 8 ) );
        l3.setFont( new Font( l1.getFont( ).getName( ), Font.PLAIN, 8 ) );
        l4.setFont( new Font( l1.getFont( ).getName( ), Font.PLAIN, 8 ) );
        l5.setFont( new Font( l1.getFont( ).getName( ), Font.PLAIN, 8 ) );
        l2.setFont( new Font( l1.getFont( ).getName( ), Font.PLAIN, 8 ) );

        // Labels are added as l1, l3, l4, l5, l2, so "Exame proibido" appears last even though it
        // is created second.
        panelLegenda.add( l1 );
        panelLegenda.add( l3 );
        panelLegenda.add( l4 );
        panelLegenda.add( l5 );
        panelLegenda.add( l2 );
    }

   /**
     * Retorna o código de setor do exame marcado como default.
     *
     * @param  filial
     * @param  exame
     * @return
     */
    public static int pegaCodigoSetorExame( String filial, String exame ) {
        Statement st;
        StringBuilder buf;
        ResultSet rs;
        int retorno;

        // This method opens its own statement and closes it in finally, even when the query fails.
        st = Conexao.getStatement( );
        buf = new StringBuilder(  );
        buf.append( "select set_codigo from examesetor where " );
        buf.append( "fil_codigo = " ).append( numeroSQL( filial ) ).append( " " );
        // exame is escaped with StringUtil.textoDB inside quotes, while filial goes through
        // numeroSQL.
        buf.append( "and exa_codigo = '" ).append( StringUtil.textoDB( exame ) ).append( "' " );
        buf.append("and ese_default = true ");
        // Stays -1 when there is no default sector or when the query fails. Failures are shown
        // through ErrorLogger and not thrown, and only the first default row is read.
        retorno = -1;

        try {
            rs = Conexao.executeQuery( st, buf );
            if ( rs.next( ) ) {
                retorno = rs.getInt( "set_codigo" );
            }
        } catch ( Exception e ) {
            ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace(), "Util: 620" );
        } finally {
            Conexao.fecharStatement( st );
        }

        return retorno;
    }

    /**
     * Retorna um resumo da fatura, mostrando o total por setor.
     *
     * @param   st
     * @param   filial
     * @param   qtdeParcelas
     * @param   retornarHTML <code>true</code> para retornar o resumo em HTML.
     * @param   faturas
     * @return  resumo da fatura
     * @throws  SQLException
     */
    public static String criaResumoFatura( Statement st,
                                           String filial,
                                           int qtdeParcelas,
                                           boolean retornarHTML,
                                           String... faturas ) throws SQLException {
        StringBuilder buf;
        ResultSet rs;

        buf = new StringBuilder();
        // Sums fer_total per default sector across the listed invoices. Exams with no default
        // sector fall into one group with a null set_codigo, which getInt reads as 0, and a null
        // description.
        buf.append( "select sum(a.fer_total) as total, b.set_codigo, c.set_descricao " );
        buf.append( "from faturaexamerequisicao a " );
        buf.append( "left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.ese_default = true " );
        buf.append( "left join setores c on b.fil_codigo = c.fil_codigo and b.set_codigo = c.set_codigo " );
        buf.append( "where a.fil_codigo = " ).append( numeroSQL( filial ) );
        // Monta a lista de códigos de fatura separados por vírgula.
        StringBuilder tmp = new StringBuilder( );
        // Example: faturas "10" and "11" give " and fat_codigo in (10, 11) ".
        for ( String  s : faturas) {
            if ( tmp.length( ) > 0 ) {
                tmp.append( ", " );
            }
            tmp.append( numeroSQL( s ) );
        }
        buf.append( " and fat_codigo in (" ).append( tmp.toString( ) ).append( ") " );
        buf.append( "group by b.set_codigo, c.set_descricao " );
        buf.append( " order by c.set_descricao" );

        rs = Conexao.executeQuery( st, buf );

        // Rows reach ResumoFaturamento in description order, and the summary is returned as HTML
        // or plain text depending on retornarHTML.
        ResumoFaturamento resumo = new ResumoFaturamento( qtdeParcelas );

        while ( rs.next( ) ) {
            resumo.adicionaSetor( rs.getInt( "set_codigo" ), rs.getString( "set_descricao" ), rs.getDouble( "total" ) );
        }

        return( retornarHTML ? resumo.getResumoHTML() : resumo.getResumo() );
    }


    /**
     * Valida se a nota fiscal foi emitida. Caso seja emitida será retornado
     * o número da nota fiscal, encontrado na tabela notafiscal.
     *
     * @param  st
     * @param  filial
     * @param  codigoFatura
     * @param  situacaoNota
     *
     * @return Caso encontre uma nota fiscal, o número da nota fiscal será retornado. Se não for encontrado,
     *         será retornado nulo.
     * 
     * @throws java.sql.SQLException
     */
    public static String validaNotaFiscalEmitida( Statement st,
                                                  String filial,
                                                  String codigoFatura,
                                                  String situacaoNota ) throws SQLException {
        ResultSet    rs;
        StringBuilder buf;
        // Electronic service invoices count as configured only when both the web-service IP and
        // the port are non-empty. In that case the situacaoNota filter is skipped.
        boolean isEletronico = !Funcoes.textoVazio( ParametrosGerais.getIpWsNfse( ) )
                            && !Funcoes.textoVazio(ParametrosGerais.getPortaWsNfse());
        
        buf = new StringBuilder();
        buf.append( " select nfi.nfi_numero as nfi_numero" );
        buf.append( "   from faturanotafiscal fnf " );
        buf.append( "       ,notafiscal nfi " );
        buf.append( "  where fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo "  );
        
        if ( !Funcoes.textoVazio( situacaoNota ) && !isEletronico ) {        
            buf.append( "    and nfi.nfi_situacao = '" ).append( StringUtil.textoDB( situacaoNota ) ).append("' " );
        }
        
        // Independently of that filter, only notes without an RPS number in situation A or I, or
        // with an RPS number in situation A, qualify. The outer parentheses make the branch and
        // invoice filters apply to both alternatives.
        buf.append( "    and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('" )
                .append( "A" ).append( "', '" )
                .append( "I" ).append( "')) "
                );
        buf.append( "      or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao = '" )
                .append( "A" ).append( "') ) " );
        
        buf.append( "    and fnf.fil_codigo = " ).append( numeroSQL( filial ) );
        buf.append( "    and fnf.fat_codigo = " ).append( numeroSQL( codigoFatura ) );
        
        rs = Conexao.executeQuery( st, buf.toString() );
        // The builder is cleared and reused to collect the note numbers.
        buf.delete( 0, buf.length() );

        int i = 0;
        // Example: numbers 101 and 102 give "101,102". No rows gives null.
        while ( rs.next() )  {
            if ( i > 0 ) {
                buf.append( "," );
            }
            buf.append( rs.getString( "nfi_numero" ) );
            i++;
        }
        
        if ( buf.length() > 0 ) {
            return buf.toString();
        }
        return null;        
    }
    
    /**
     * Valida se a nota fiscal foi impressa. Caso seja impressa será retornado
     * o número da nota fiscal, encontrado na tabela notafiscal.
     * 
     * @param st
     * @param filial
     * @param codigoFatura
     * @return  Caso encontre uma nota fiscal, o número da nota fiscal será retornado. Se não for encontrado,
     *         será retornado nulo.
     * @throws SQLException 
     */
    public static String validaNotaFiscalImpressa( Statement st, String filial, String codigoFatura ) throws SQLException {
        // Passes "I" as the situation, but that filter is ignored when electronic invoicing is
        // configured, so any otherwise qualifying note is returned.
        return( validaNotaFiscalEmitida( st, filial, codigoFatura, "I" ) );
    }

    /**
     * Valida se a nota fiscal foi impressa. Caso seja impressa será retornado
     * o código NF encontrado na tabela NOTAFISCAL.
     * 
     * @param   codigoFilial
     * @param   faturaCodigo
     * @return  O código da nota fiscal será retornado, caso exista. Se não for
     *          encontrado, será retornado nulo.
     * @throws  SQLException 
     */
    public static Integer validaNotaFiscalImpressa( String codigoFilial, String faturaCodigo ) throws SQLException {
        StringBuilder buf;
        
        buf = new StringBuilder();
        // Queries notafiscal directly by fat_codigo rather than through faturanotafiscal. It
        // accepts only printed notes ("I") without an RPS number and returns the first nfi_codigo,
        // or null. The statement is opened and closed here.
        buf.append( " select nfi.nfi_codigo " );
        buf.append( "   from notafiscal nfi " );
        buf.append( "  where nfi.nfi_situacao = '").append("I").append("' " );
        buf.append( "    and nfi.nfi_numerorps IS NULL " );
        buf.append( "    and nfi.fil_codigo = " ).append( numeroSQL( codigoFilial ) );
        buf.append( "    and nfi.fat_codigo = " ).append( numeroSQL( faturaCodigo ) );
        
        Statement st = Conexao.getStatement( );
        try {
            ResultSet rs = Conexao.executeQuery( st, buf.toString( ) );
            // A null code column is treated as not found.
            if ( rs.next( ) && !DBUtil.campoNull( rs.getString( "nfi_codigo" ) ) ) {
                return rs.getInt( "nfi_codigo" );
            }
        } finally {
            Conexao.fecharStatement( st );
        }
        
        return null;
    }

    /**
     * Valida se a nota fiscal foi CANCELADA/ESTORNADA.
     * 
     * @param   codigoFilial
     * @param   faturaCodigo
     * @return  O status da nota fiscal será retornado, caso exista. Se não for
     *          encontrado, será retornado nulo.
     * @throws  SQLException 
     */
    public static String validaNotaFiscalCanceladaEstornada( String codigoFilial, String faturaCodigo ) throws SQLException {
        StringBuilder buf;
        
        buf = new StringBuilder();
        // Matches situation C or E with no RPS number, and returns the situation text of the first
        // matching row.
        buf.append( " select nfi.nfi_situacao " );
        buf.append( "   from notafiscal nfi " );
        buf.append( "  where nfi.nfi_situacao in ('").append("C").append("', '").append("E").append("') " );
        buf.append( "    and nfi.nfi_numerorps IS NULL " );
        buf.append( "    and nfi.fil_codigo = " ).append( numeroSQL( codigoFilial ) );
        buf.append( "    and nfi.fat_codigo = " ).append( numeroSQL( faturaCodigo ) );
        
        Statement st = Conexao.getStatement( );
        try {
            ResultSet rs = Conexao.executeQuery( st, buf.toString( ) );
            if ( rs.next( ) && !DBUtil.campoNull( rs.getString( "nfi_situacao" ) ) ) {
                return rs.getString( "nfi_situacao" );
            }
        } finally {
            Conexao.fecharStatement( st );
        }
        
        return null;
    }

    private static String numeroSQL( String valor ) {
        // null becomes the SQL word "null". Other values are trimmed, parsed as BigDecimal and
        // printed plainly: " 0012 " → "12", "1E+3" → "1000". Non-numeric text throws
        // NumberFormatException before any query runs.
        return valor == null ? "null" : new BigDecimal( valor.trim( ) ).toPlainString( );
    }

}
