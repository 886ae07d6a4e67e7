/*
 * Swing form that loads one invoice (fatura) into a table through a background BuscaFatura search
 * and exports its requisitions and exams as a pipe-delimited text file. Three things decide which
 * controls are enabled: the int status (1 idle, 2 editing), the executandoBusca flag set by the
 * search's threadIniciada/threadFinalizada callbacks, and whether panelDireitoExames holds a table
 * with rows. controlaCampos is re-run after each change to them. The expected order is Novo, then
 * Consultar (optionally picking the code with the lookup button or F2), then Exportar or Cancelar.
 * Exportar first builds the text and a suggested file name in escreverArquivo, then asks for the
 * destination and writes the text there.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.faturamento.BuscaFatura;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Registered as the search's ThreadFinalizadaListener so it can lock the controls while
 * BuscaFatura runs.
 */
public class ExportarFaturamento
        extends FrmPadrao
        implements ThreadFinalizadaListener
{

    private JPanel panelEsquerdo = new JPanel(new GridBagLayout());
    private JPanel panelDireito = new JPanel(new BorderLayout());
    private JPanel panelDireitoExames = new JPanel();
    private JPanel panelDireitoLegenda = new JPanel();
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonExportar = new JButton("Exportar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JButton buttonNovo = new JButton("Novo");
    private JButton buttonConsultar = new JButton("Consultar");
    private JLabel labelFatura = new JLabel("Fatura:");
    private TTextField txtFatura = new TTextField(8, TTextField.INTEIRO);
    private JButton buttonFatura = new JButton();
    /**
     * Record type codes written as the first field of each exported line; REGISTRO_PACIENTE also
     * serves as the table column index (1) from which escreverArquivo reads the DadosFaturamento
     * objects.
     */
    private static final int REGISTRO_DADOS_PERIODO = 0, REGISTRO_PACIENTE = 1, REGISTRO_EXAME = 2;
    /**
     * True between threadIniciada and threadFinalizada; while set, controlaCampos disables every
     * button and the code field.
     */
    private boolean executandoBusca = false;
    /**
     * 1 means idle, 2 means editing an invoice; only the Novo and Cancelar handlers change it.
     */
    private int status = 1;
    private BuscaFatura consulta;

    public ExportarFaturamento()
    {
        // A failure while building the components is shown through ErrorLogger instead of being
        // thrown, so the form may still open partly built.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "");
        }
    }

    private void jbInit()
            throws Exception
    {
        this.setLayout(new BorderLayout());
        this.add(panelEsquerdo, BorderLayout.WEST);
        this.add(panelBotoes, BorderLayout.SOUTH);
        this.add(panelDireito, BorderLayout.CENTER);
        // Fixed preferred width for the filter column; the CENTER area with the result table takes
        // the rest.
        panelEsquerdo.setPreferredSize(new Dimension(150, 100));
        panelDireito.add(panelDireitoExames, BorderLayout.CENTER);
        panelDireito.add(panelDireitoLegenda, BorderLayout.SOUTH);
        FuncoesGerais.montaLegenda(panelDireitoLegenda);
        Funcoes.criaBarraDescricao(this, "Exportar faturamento",
                "Exportação de faturamento em formato texto", "integracao/export_faturamento.jpg");
        panelBotoes.add(panelBotoesE, BorderLayout.WEST);
        panelBotoes.add(panelBotoesD, BorderLayout.EAST);
        panelBotoesD.add(buttonNovo);
        panelBotoesD.add(buttonExportar);
        panelBotoesD.add(buttonCancelar);
        panelBotoesD.add(buttonFechar);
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
        // An empty panel in row 2 with weighty 1 absorbs the extra height, so the filter controls
        // stay at the top.
        panelEsquerdo.add(new JPanel(), cons);
        panelEsquerdo.setBorder(new TitledBorder("Filtro"));
        buttonFechar.setMnemonic('F');
        buttonConsultar.setMnemonic('t');
        buttonNovo.setMnemonic('N');
        buttonExportar.setMnemonic('S');
        buttonCancelar.setMnemonic('C');
        Funcoes.imagemPesquisa(buttonFatura);
        buttonFatura.setFocusable(false);
        buttonConsultar.setMargin(new Insets(2, 2, 2, 2));
        // Applies the initial idle state (status 1): only Novo and Fechar start enabled.
        controlaCampos();
        buttonFechar.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only hides the form; its field and any loaded table are left as they are.
                ExportarFaturamento.this.setVisible(false);
            }
        });
        buttonConsultar.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ExportarFaturamento.this.pesquisaFaturamento();
                System.gc();
            }
        });
        buttonFatura.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ExportarFaturamento.this.pesquisaFatura();
            }
        });
        buttonNovo.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ExportarFaturamento.this.limpaCampos();
                // Editing mode enables the code field, lookup button and Consultar, and disables
                // Novo and Fechar until Cancelar returns to status 1.
                ExportarFaturamento.this.status = 2;
                ExportarFaturamento.this.controlaCampos();
                ExportarFaturamento.this.txtFatura.requestFocus();
            }
        });
        buttonCancelar.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only YES_OPTION from the confirmation dialog discards the loaded data and
                // goes back to idle.
                if (Funcoes.mensagem(ExportarFaturamento.this,
                        "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA)
                        == JOptionPane.YES_OPTION)
                {
                    ExportarFaturamento.this.limpaCampos();
                    ExportarFaturamento.this.status = 1;
                    ExportarFaturamento.this.controlaCampos();
                    ExportarFaturamento.this.buttonNovo.requestFocus();
                }
            }
        });
        buttonExportar.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ExportarFaturamento.this.exportar();
            }
        });
    }

    /**
     * Emptying panelDireitoExames removes the loaded table that controlaCampos inspects, so
     * callers run controlaCampos afterwards to refresh the buttons.
     */
    private void limpaCampos()
    {
        txtFatura.clear();
        panelDireitoExames.removeAll();
        panelDireitoExames.repaint();
    }

    /**
     * Derives every enabled flag from status, executandoBusca and the row count of the table in
     * panelDireitoExames, counting a missing table as not loaded. Example: after a search that
     * loaded rows, status 2 with no search running leaves only Exportar and Cancelar enabled; an
     * empty result keeps the code field and Consultar usable for another try.
     */
    private void controlaCampos()
    {
        boolean habilita = (status == 2);
        boolean faturaCarregada = ((FuncoesGerais.pegaTabela(panelDireitoExames)
                == null) ? false
                        : (FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0));
        txtFatura.setEnabled(habilita && !executandoBusca && !faturaCarregada);
        buttonFatura.setEnabled(habilita && !executandoBusca && !faturaCarregada);
        buttonConsultar.setEnabled(habilita && !executandoBusca && !faturaCarregada);
        buttonNovo.setEnabled(!habilita && !executandoBusca);
        buttonExportar.setEnabled(habilita && !executandoBusca && faturaCarregada);
        buttonCancelar.setEnabled(habilita && !executandoBusca);
        buttonFechar.setEnabled(!habilita && !executandoBusca);
    }

    /**
     * Static so the access code can be read without creating the form; parsing drops the leading
     * zero and yields 910001000.
     */
    public static Long getModuloAcesso()
    {
        return Long.parseLong("0910001000");
    }

    @Override
    public void pressioneiF2()
    {
        // doClick goes through the button, so F2 does nothing while controlaCampos keeps the
        // lookup button disabled.
        if (this.txtFatura.hasFocus())
        {
            this.buttonFatura.doClick();
        }
    }

    private void pesquisaFaturamento()
    {
        // Stops before any search when Funcoes.isNumeric rejects the code, and puts focus back in
        // the field.
        if (!Funcoes.isNumeric(txtFatura.getText()))
        {
            Funcoes.mensagem(this,
                    "Código da fatura não informado", Funcoes.MENSAGEM_ERRO);
            txtFatura.grabFocus();
            return;
        }
        // Disabled at once so a second click cannot start another search before the thread
        // callbacks take over the button states.
        buttonConsultar.setEnabled(false);
        // Old results are dropped and the layout cleared before the panel is handed to BuscaFatura
        // as the place for its results.
        panelDireitoExames.removeAll();
        panelDireitoExames.setLayout(null);
        consulta = new BuscaFatura((Frame) this.getTopLevelAncestor(),
                panelDireitoExames,
                buttonConsultar,
                false,
                false, false, this);
        // Registered before start so the start notification can reach this form and set
        // executandoBusca.
        consulta.addThreadListener(this);
        consulta.setPararSeConferida(false);
        consulta.setCodigoFatura(txtFatura.getText());
        consulta.start();
    }

    private void pesquisaFatura()
    {
        // Lookup dialog; a null result leaves the field untouched, otherwise its fat_codigo entry
        // becomes the code.
        Hashtable resultado = Pesquisas.fatura(this.getTopLevelAncestor());
        if (resultado != null)
        {
            txtFatura.setText(resultado.get("fat_codigo").toString());
        }
        txtFatura.requestFocus();
    }

    @Override
    public void threadIniciada(EventObject e)
    {
        // Every enabled condition includes !executandoBusca, so the whole form, Fechar included,
        // is locked during the search.
        executandoBusca = true;
        controlaCampos();
    }

    @Override
    public void threadFinalizada(EventObject e)
    {
        // Unlocks the form; if the search loaded rows, controlaCampos now enables Exportar and
        // disables the code field.
        executandoBusca = false;
        controlaCampos();
    }

    /**
     * Reachable only with an invoice loaded, since controlaCampos enables Exportar only then. The
     * text is built before the dialog, so it is computed even if the user cancels; nothing is
     * written unless the dialog returns APPROVE_OPTION, and a write failure is reported with the
     * path and exception message.
     */
    private void exportar()
    {
        DadosArquivo dado = escreverArquivo();
        JFileChooser chooser = ComponenteFactory.novoJFileChooser(null,
                (Variaveis.ultimoDiretorioDialogo != null
                        ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath()
                        : null));
        // Removing the accept-all filter leaves the filter set below as the only choice, with the
        // name suggested by escreverArquivo preselected.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setSelectedFile(dado.getArquivo());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de faturamento", "xml"));
        int option = -1;
        option = chooser.showOpenDialog(null);
        boolean continuar = (option == JFileChooser.APPROVE_OPTION);
        if (continuar)
        {
            String arquivo = chooser.getSelectedFile().getAbsolutePath();
            try
            {
                StringUtil.escreverArquivoTexto(arquivo, dado.getTexto());
            }
            catch (Exception e)
            {
                Funcoes.mensagem(null,
                        "Não foi possível exportar os dados para o arquivo " + arquivo
                        + ".\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
            }
        }
    }

    /**
     * Monta o texto da exportação: uma linha de totais da fatura (registro 0),
     * uma linha por requisição (registro 1) e uma por exame (registro 2),
     * com campos separados por "|".
     */
    private DadosArquivo escreverArquivo()
    {
        // Reads the model of the table the search placed in panelDireitoExames; only rows whose
        // column 1 holds a DadosFaturamento count as requisitions, all other rows are skipped.
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        StringBuilder buf = new StringBuilder();
        ArrayList<DadosFaturamento> requisicoes = new ArrayList<DadosFaturamento>();
        for (int i = 0; i < linhas.getRowCount(); i++)
        {
            if (linhas.getValueAt(i, REGISTRO_PACIENTE) instanceof DadosFaturamento)
            {
                requisicoes.add((DadosFaturamento) linhas.getValueAt(i, REGISTRO_PACIENTE));
            }
        }
        // Ends up holding the cleaned document of the last requisition and names the file; with no
        // requisitions it stays empty and the name starts with an underscore.
        String cnpjCpf = "";
        // A single timestamp feeds both record 0 and the file name, so the two match.
        Date data = new Date();
        // Record 0 is written only when there is at least one requisition; its totals and period
        // dates come from the first one.
        if (!requisicoes.isEmpty())
        {
            DadosTotalGeral total = requisicoes.get(0).getDadosTotalGeral();
            buf.append(REGISTRO_DADOS_PERIODO).append("|");
            buf.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", data)).append("|");
            buf.append(txtFatura.getText()).append("|");
            buf.append(requisicoes.get(0).getDataInicioFatura()).append("|");
            buf.append(requisicoes.get(0).getDataFinalFatura()).append("|");
            buf.append(Funcoes.formataDecimal(total.getTotal().doubleValue())).append("|");
            buf.append(Funcoes.formataDecimal(total.getAdicional().doubleValue())).append("|");
            // Charge = (exam total + material total) × bonus percent / 100; for example, 1000 +
            // 200 with a bonus of 10 gives 1200 × 0.10 = 120 before formataDecimal.
            String cobranca = Funcoes.formataDecimal(
                    (total.getTotalExames().add(total.getTotalMateriais())).doubleValue() * (total.getPercentualBonus().doubleValue()/100));
            buf.append(cobranca).append("|");
            // Every line ends with a trailing | followed by CRLF.
            buf.append('\r').append('\n');
        }
        for (DadosFaturamento requisicao : requisicoes)
        {
            buf.append(REGISTRO_PACIENTE).append("|");
            buf.append(txtFatura.getText()).append("|");
            buf.append(requisicao.getRequisicao()).append("|");
            buf.append(requisicao.getDataRequisicao()).append("|");
            buf.append(requisicao.getCodigoConvenioPrincipal()).append("|");
            buf.append(requisicao.getConvenioRazao()).append("|");
            boolean isCnpj = false;
            // The cleaned form, passed through limpaString with , . / and -, is used for
            // validation and the file name, while the raw value is what gets exported.
            String documento = StringUtil.limpaString(requisicao.getCnpjCpf(), new String[]
            {
                ",", ".", "/", "-"
            });
            // The first document field gets the raw value only if it is longer than 13 characters
            // and ValidaDoc.checkDoc accepts the cleaned form with argument 7. Otherwise the first
            // field is empty and the second gets the raw value unless it is blank, so at most one
            // of the two fields is filled.
            if ((requisicao.getCnpjCpf().length() > 13) && ValidaDoc.checkDoc(documento,
                    7))
            {
                buf.append(requisicao.getCnpjCpf()).append("|");
                isCnpj = true;
            }
            else
            {
                buf.append("").append("|");
            }
            cnpjCpf = documento;
            if (isCnpj || Funcoes.textoVazio(requisicao.getCnpjCpf()))
            {
                buf.append("").append("|");
            }
            else
            {
                buf.append(requisicao.getCnpjCpf()).append("|");
            }
            buf.append(requisicao.getCidadeConvenio()).append("|");
            buf.append(requisicao.getUfConvenio()).append("|");
            buf.append(Funcoes.formataDecimal(requisicao.getValorTotal().doubleValue())).append("|");
            buf.append('\r').append('\n');
            // Each requisition's record 1 is followed by one record 2 per exam, so the lines read
            // 0, 1, 2, 2, 1, 2 … in table order.
            for (DadosExameFaturamento dadoExame : requisicao.getExames())
            {
                buf.append(REGISTRO_EXAME).append("|");
                buf.append(txtFatura.getText()).append("|");                
                buf.append(dadoExame.getCodigoExame()).append("|");                
                buf.append(dadoExame.getCodigoMaterial()).append("|");                
                buf.append(dadoExame.getNomeExame()).append("|");
                buf.append(dadoExame.getDescricaoMaterial()).append("|");                
                buf.append(dadoExame.getDataExame()).append("|");
                buf.append(dadoExame.getDataColeta()).append("|");
                // A missing conference date becomes an empty field, as in …|collection
                // date||value|, which keeps the field count fixed.
                if (dadoExame.getDataConferencia() != null)
                {
                    buf.append(dadoExame.getDataConferencia()).append("|");
                }
                else
                {
                    buf.append("").append("|");
                }
                buf.append(Funcoes.formataDecimal(dadoExame.getValorExame().doubleValue())).append("|");
                buf.append('\r').append('\n');
            }
        }
        DadosArquivo dados = new DadosArquivo();
        // The name is the cleaned document, an underscore, the timestamp as ddMMyyyyHHmmss and
        // .txt; it is only the preselection in the file dialog.
        dados.setArquivo(new File(cnpjCpf + "_" + Funcoes.formataData("ddMMyyyyHHmmss", data) + ".txt"));
        dados.setTexto(buf.toString());
        return dados;
    }

    /**
     * Pairs the suggested file with the built text so escreverArquivo can return both; both fields
     * stay null until set, and escreverArquivo sets both.
     */
    class DadosArquivo
    {

        File arquivo;
        String texto;

        public DadosArquivo()
        {
            this.arquivo = null;
            this.texto = null;
        }

        public File getArquivo()
        {
            return arquivo;
        }

        public void setArquivo(File arquivo)
        {
            this.arquivo = arquivo;
        }

        public String getTexto()
        {
            return texto;
        }

        public void setTexto(String texto)
        {
            this.texto = texto;
        }
    }
}
