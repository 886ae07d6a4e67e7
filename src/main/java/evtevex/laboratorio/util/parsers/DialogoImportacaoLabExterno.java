/*
 * Read-only dialog that lists import log entries for one fil_codigo and lae_codigo pair and shows
 * the text of the entry picked. iniciar builds the layout, turns the OK button into the close
 * button, hooks the date table's selection to mostraLog, then loads the rows once through
 * LogImportacaoLabExternoService. Each table row holds the log bean itself, so selecting a row
 * reads its text from the model without another query.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.log.LogImportacaoLabExternoBean;
import evtevex.service.log.LogImportacaoLabExternoService;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DialogoImportacaoLabExterno extends AbstractDialogoOKCancelar {

    private static final int COLUNA_DATA = 0;

    private JPanel panelLog = new JPanel(new GridBagLayout());
    private JTextArea textMotivo = new JTextArea();
    
    private ModeloGridTable modeloDatas = new ModeloGridTable(new String[]{"Data"});
    private JTable tabelaDatas = new JTable(modeloDatas);
    private JPanel panelDatas = ComponenteFactory.novoJPanelBorderLayout("Datas", new JScrollPane(tabelaDatas));
    
    private LogImportacaoLabExternoService importacaoLabExternoService = new LogImportacaoLabExternoService();

    public DialogoImportacaoLabExterno(Dialog pai, String titulo, String fil_codigo, String lae_codigo) {
        super(pai, titulo);
        iniciar(fil_codigo, lae_codigo);
    }

    public DialogoImportacaoLabExterno(Frame pai, String titulo, String fil_codigo, String lae_codigo) {
        super(pai, titulo);
        iniciar(fil_codigo, lae_codigo);
    }

    /**
     * Any owner that is not a Frame is cast to Dialog, so another window type throws
     * ClassCastException; null also takes this branch and is passed on as the parent.
     */
    public static DialogoImportacaoLabExterno novaInstancia(Object owner, String fil_codigo, String lae_codigo) {
        if (owner instanceof Frame) {
            return new DialogoImportacaoLabExterno((Frame) owner, "Logs de importação", fil_codigo, lae_codigo);
        } else {
            return new DialogoImportacaoLabExterno((Dialog) owner, "Logs de importação", fil_codigo, lae_codigo);
        }
    }

    /**
     * Dates sit on the west at a fixed 200 pixels wide and the log text fills the center. The
     * selection listener is attached before the rows load.
     */
    private void iniciar(String fil_codigo, String lae_codigo) {
        setSize(new Dimension(720, 550));
        setLocationRelativeTo(getParent());
        modeloDatas.setColumnSize(new int[]{COLUNA_DATA}, tabelaDatas);
        getBotaoCancelar().setVisible(false);
        getBotaoOK().setText("Fechar");
        
        JPanel panelCentro = getPanelCentral();
        panelCentro.setLayout(new BorderLayout());
        
        panelDatas.setPreferredSize(new Dimension(200, 100));
        panelDatas.setMinimumSize(panelDatas.getPreferredSize());
        
        panelCentro.add(panelDatas, BorderLayout.WEST);
        panelCentro.add(panelLog, BorderLayout.CENTER);
        
        tabelaDatas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                mostraLog(tabelaDatas.getSelectedRow());
            }
        });
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        // gridx starts at GridBagConstraints.RELATIVE, which is -1, so adding 1 puts the scroll
        // pane in column 0; both weights of 1 with fill BOTH let it take all of panelLog.
        c.gridx += 1;
        c.weightx = 1.;
        c.weighty = 1.;
        c.fill = GridBagConstraints.BOTH;
        JScrollPane scroll = new JScrollPane(textMotivo);
        panelLog.add(scroll, c);
        textMotivo.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textMotivo.setEditable(false);
        textMotivo.scrollRectToVisible(new Rectangle(0, textMotivo.getHeight() - 2, 1, 1));
        carregaTabelaDatas(fil_codigo, lae_codigo);
    }

    private void carregaTabelaDatas(String fil_codigo, String lae_codigo) {
        // Both codes are concatenated unquoted into the clause, so they must already be valid SQL
        // literals. Rows are requested in lil_datahora order, and the table lists them in the
        // iteration order of the returned Set.
        String where = " where fil_codigo = " + fil_codigo + " and lae_codigo = " + lae_codigo + " order by lil_datahora;";
        Set<LogImportacaoLabExternoBean> beans = null;
        try {
            beans = importacaoLabExternoService.load(where);
            if (beans != null) {
                for (LogImportacaoLabExternoBean bean : beans) {
                    modeloDatas.addLine(new Object[]{bean});
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possivel buscar log de importação.", e.getStackTrace());
        }
    }

    /**
     * Called on every selection change, including intermediate adjusting events, which only set
     * the same text again. Column 0 holds the bean added by carregaTabelaDatas, so the cast
     * matches.
     */
    private void mostraLog(int linha) {
        // seleção vazia
        if (linha < 0) {
            return;
        }
        LogImportacaoLabExternoBean bean = (LogImportacaoLabExternoBean) modeloDatas.getValueAt(linha, 0);
        textMotivo.setText(bean.getLil_log());
    }
    
}
