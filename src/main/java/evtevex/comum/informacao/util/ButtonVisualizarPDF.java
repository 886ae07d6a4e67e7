/*
 * Table cell editor that shows a button in a cell and, on a click, opens the stored printed copy
 * of a consent term for that row in a PDF viewer dialog. A click fires editingStopped, and JTable
 * then calls getCellEditorValue. That method queries requisicaotermoconsentimento by patient or
 * request code, newest print first, and takes the record whose position equals the clicked row.
 * getTableCellEditorComponent has to run first because it stores that row in linha.
 */
package evtevex.comum.informacao.util;

import evtevex.comum.Conexao;
import evtevex.comum.informacao.InfoRequisicaoTermoConsentimento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.DialogoVisualizarResultadoPdf;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class ButtonVisualizarPDF extends DefaultCellEditor {

    private JButton button;
    private ModeloGridTable modelo;
    private InfoRequisicaoTermoConsentimento pai;
    private String codigoFilial;
    private String codigo;
    private boolean buscaPorPaciente;
    /**
     * Row of the cell being edited, or -1 when there is none; at -1 getCellEditorValue neither
     * queries nor opens anything.
     */
    int linha = -1;
    
    public ButtonVisualizarPDF(ModeloGridTable modelo, InfoRequisicaoTermoConsentimento pai, String filial, String codigo, boolean buscaPorPaciente) {

        // DefaultCellEditor needs a component to delegate to; the checkbox is never shown, since
        // getTableCellEditorComponent returns the button instead.
        super(new JCheckBox());
        this.modelo = modelo;
        this.pai = pai;
        this.codigoFilial = filial;
        this.codigo = codigo;
        this.buscaPorPaciente = buscaPorPaciente;
        button = new JButton();
        button.setOpaque(true);
        Funcoes.imagemPesquisa(button);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {                
                fireEditingStopped();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (isSelected) {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
        } else {
            button.setForeground(table.getForeground());
            button.setBackground(table.getBackground());
        }
        
        linha = row;
        return button;
    }

    /**
     * Returns null in every case, and JTable passes it to the model's setValueAt for the edited
     * cell. The index match only works if the table lists terms in the query's newest-first order.
     * A non-numeric codigo makes Long.valueOf throw NumberFormatException, which the catch turns
     * into the error message.
     */
    @Override
    public Object getCellEditorValue() {
        if (linha > -1){
            try {
                String layoutRelatorio = getLayoutRelatorio();
                // An empty string also comes back when the query returns fewer than linha + 1
                // records, e.g. a click on row 3 with only two prints.
                if (StringUtil.isEmpty(layoutRelatorio))
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Layout do PDF não localizado", Funcoes.MENSAGEM_ERRO);
                else {
                    DialogoVisualizarResultadoPdf pdf = DialogoVisualizarResultadoPdf.novaInstancia(pai,true);
                    pdf.setTitle("Termo de Consentimento");
                    Conexao.getStatement();
                    pdf.setPDf(layoutRelatorio);
                    pdf.setVisible(true);
                }
            }catch (Exception e){
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível carregar o layout do pdf",e.getStackTrace());
            }
        }
        return null;
    }
    
    private String getLayoutRelatorio() throws SQLException {
        int quantidade = -1;
        ResultSet rs;
        StringBuilder builder = new StringBuilder();
        builder.append("select rtc_copiaimpressa from requisicaotermoconsentimento ");
        builder.append(buscaPorPaciente ? " where pac_codigo = " : " where req_codigo = ");
        builder.append(codigo == null ? null : Long.valueOf(codigo.trim()));
        builder.append(" order by rtc_datahoraimpressao desc");
        rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());
       
        // percorre os registros até chegar à linha selecionada na tabela
        while(rs.next()) {
            quantidade++;
            // Example: a click on row 2 counts 0, 1, 2 and returns the third newest print.
            if (quantidade == linha){
                return rs.getString("rtc_copiaimpressa");
            }
            
        }
        return "";
        
    }

    /**
     * linha is cleared before super.stopCellEditing because that call fires editingStopped, which
     * makes JTable call getCellEditorValue again; with linha at -1 no query runs and no second
     * dialog opens.
     */
    @Override
    public boolean stopCellEditing() {
        linha = -1;
        return super.stopCellEditing();
    }

    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setLinha(int linha) {
        this.linha = linha;
    }   
    
}
