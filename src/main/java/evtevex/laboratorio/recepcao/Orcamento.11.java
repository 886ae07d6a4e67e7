package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

public class Orcamento extends FrmPadrao implements ActionListener {
    /**
     * Chosen once per form from the default branch type. The trailing space is part of the word
     * used in messages.
     */
    private final String TRATAMENTO_PESSOA = (Variaveis.tipoFilialPadrao
            .equals("V")) ? "Proprietário "
            : (Variaveis.tipoFilialPadrao.equals("A")) ? "Cliente "
            : "Paciente ";

    /**
     * Evaluated once, when the class loads. Convênio columns start at this index, and
     * colunasConvenios is indexed by column minus this value. Example: with 5, column 5 is
     * colunasConvenios[0] and column 7 is colunasConvenios[2].
     */
    public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;

    /**
     * The Metodologia column depends on the same flag as QTDE_COLUNAS_FIXAS, so both change
     * together.
     */
    private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia()
            ? new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material", "Metodologia"})
            : new ModeloGridTable(new String[]{"#", "Código", "Exame", "Material"});
    private JTable tabela = new JTable(modelo);

    private TTextField textCodigoPaciente = new TTextField(10, 1);
    private TTextField textEmail = new TTextField(100);

    private TTextField textFormaPagamento = new TTextField(5, 1);
    private JLabel labelDescFormaPagamento = new JLabel("");

    /**
     * Convênio data in column order. Entry i belongs to table column QTDE_COLUNAS_FIXAS + i.
     */
    private DadosConvenios[] colunasConvenios = null;

    private boolean orcamentoAprovadoAux = false;

    /**
     * Prints only the selected row's instructions. Nothing happens if validaCampos fails, no row
     * is selected, or the exam has no instructions.
     */
    private void imprimirInstrucaoColetaSelecionada() throws SQLException {

        if (!validaCampos(true))
            return;

        int row = tabela.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The row's ExameMatColetaVO is read at index getColumnCount(), one past the last visible
        // column, so the model must keep it there. imprimirTodasInstrucoesColeta reads it the same
        // way.
        ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(row, modelo.getColumnCount());

        if (exame != null && exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())) {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            buf.append(" select lay_geral ");
            buf.append("   from layout ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
            ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
                String layout = rsLayout.getString("lay_geral");

                evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));
                Documento doc = new Documento();
                doc.setSempreReposicionarEntrePaginas(true);
                doc.setCabecalhoRodape(layout);
                doc.addResultados(null, new String[]{new Resultado(exame.getInstrucoesColeta()).getResultado()});
                impressao.imprimir(doc);
                impressao = null;
            } else {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", 2);
            }

            rsLayout.close();
            st.close();
        }
    }

    /**
     * Prints the collection instructions of every row using the branch's default layout. A missing
     * or empty layout only shows a message.
     */
    private void imprimirTodasInstrucoesColeta(boolean agrupada) throws SQLException {        
        Statement st = Conexao.getStatement();        
        StringBuilder buf = new StringBuilder();
        buf.append(" select lay_geral ");
        buf.append("   from layout ");
        buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
        ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());       
        
        if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {            
            Documento doc = new Documento();
            doc.setSempreReposicionarEntrePaginas(true);
            doc.setCabecalhoRodape(rsLayout.getString("lay_geral")); 
            
            ArrayList<String> resultadoInstrucao = new ArrayList<String>();
            ArrayList<ExameMaterialPagina> examePaginaInstrucao = new ArrayList<ExameMaterialPagina>();
            
            evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));

            for (int i = 0; i < modelo.getRowCount(); i++) {
                ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
                
                if (exame != null && exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())) {
                    // Ungrouped, each exam adds its own instruction, repeats included. Grouped,
                    // identical texts (ignoring case) print once, tagged with the first exam and
                    // material that carried them. The two lists stay parallel.
                    if (!agrupada) {
                        doc.addResultados(null, new String[]{new Resultado(exame.getInstrucoesColeta()).getResultado()});
                    } else {
                        String tmp = new Resultado(exame.getInstrucoesColeta()).getResultado();
                        if (!textoAdicionado(resultadoInstrucao, tmp)) {
                            resultadoInstrucao.add(tmp);
                            examePaginaInstrucao.add(new ExameMaterialPagina(exame.getExame().getCodigo(), exame.getMaterial().getCodigo(), null));
                        }
                    }
                }
            }            
            if (agrupada)
                doc.addResultados(examePaginaInstrucao.toArray(new ExameMaterialPagina[examePaginaInstrucao.size()]), resultadoInstrucao.toArray(new String[resultadoInstrucao.size()]));
            
            // Printed even when no row had instructions, leaving only the layout's header and
            // footer.
            impressao.imprimir(doc);            
            impressao = null;
        } else {
            Funcoes.mensagem(null, "Modelo não localizado ou não definido", 2);
        }
        
        rsLayout.close();
        st.close();
    }
    
    /**
     * Case-insensitive membership test. A null list counts as not containing the text.
     */
    private boolean textoAdicionado(final ArrayList<String> lista, final String texto) {
        boolean retorno = false;
        
        if (null != lista)
            for (String s : lista)
                if (s.equalsIgnoreCase(texto)) {
                    retorno = true;
                    break;
                }
            
        return retorno;
    }
    
    private void enviaEmailOrcamento(final boolean usarPadrao, final ItemMenuImpressao item, final boolean isConvenio) {
        // An empty e-mail field blocks only the send to the person. The data panel is shown if
        // hidden, so focus can reach the field.
        if (Funcoes.textoVazio(textEmail) && !isConvenio) {
            Funcoes.mensagem(this, "O e-mail do " + TRATAMENTO_PESSOA + " deve ser informado.", 2);
            if (!textEmail.isShowing())
                mostrarOcultarDadosPaciente();
            
            ScreenUtil.requisitarFoco(textEmail);
            return;
        }

        UsuarioBean usuarioLogado = null;
        try {
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;

        // Exibe dialog para selecionar o convênio, quando houver mais de um a ser utilizado.
        boolean ok = true;
        // More than QTDE_COLUNAS_FIXAS + 1 columns means at least two convênio columns, so the
        // user must pick one. With a single convênio, its column is QTDE_COLUNAS_FIXAS. Example: 5
        // fixed columns and 8 in all put convênios at 5, 6 and 7, and position 1 selects column 6.
        if (modelo != null && modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1) {
            NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(4);
            ec.setVisible(true);
            ok = ec.getOK();
            // If the dialog confirms with no selection (-1), posicaoConvenio keeps
            // QTDE_COLUNAS_FIXAS + 1, the second convênio column.
            if (ok && ec.getPosicaoSelecionada() > -1)
                posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
        } else
            posicaoConvenio = QTDE_COLUNAS_FIXAS;

        // Cancelling the dialog sends nothing and also skips the save below.
        if (!ok)
            return;

        try {
            // An unapproved budget is saved before sending, and a failed save stops the send. Once
            // orcamentoAprovadoAux is set, the save is skipped.
            if (!orcamentoAprovadoAux && !salvar(true, true, false, false, false))
                return;

            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));

            // pesquisaPosicaoLinha returns -1 when the row is absent, and the default object built
            // here is then passed on. Values are read from the chosen convênio column, so each
            // convênio carries its own discount and surcharge.
            int pos = pesquisaPosicaoLinha("Desconto");
            RetornoDesconto desconto = new RetornoDesconto(7);

            if (pos > -1)
                desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);

            pos = pesquisaPosicaoLinha("Acréscimo");
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            if (pos > -1)
                acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);

            // pos now holds the Total row index, which geraModeloOrcamento receives as its first
            // argument.
            pos = pesquisaPosicaoLinha("Total");

            // Subtracting QTDE_COLUNAS_FIXAS turns the table column into the matching index of
            // colunasConvenios.
            DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];

            // A layout without an orçamento model stops here, but the budget may already have been
            // saved above.
            if (layout == null || (layout != null && Funcoes.textoVazio(layout.getOrcamento()))) {
                Funcoes.mensagem(this, "Modelo de orçamento não definido.", 1);
                return;
            }
            
            FormaPagamentoVO formaPagamentoVO = null;
            // The payment method is passed only when the field holds a number, otherwise null. Its
            // description is taken from the label as currently shown.
            if (!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())) {
                formaPagamentoVO = new FormaPagamentoVO();
                formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());                    
            }

            final ModeloGridTable modeloImpressao = geraModeloOrcamento(pos, convenio, desconto, acrescimo, filial, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio);

            if (modelo != null) {
                String xml = layout.getOrcamento();
                final Relatorio relatorio = new Relatorio(modeloImpressao, null, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                relatorio.setConfiguracao(xml);
                relatorio.gerarRelatorio();
                
                // The PDF is rendered here on the calling thread, before the send thread starts.
                // Only the send and its log run in the background.
                final byte[] pdf = ImpressaoResultados.imprimirPdf(relatorio, relatorio.getFormatoPagina(), relatorio.getQuantidadePaginas());  
                
                // Screen values are copied into final locals before the thread starts, so the send
                // uses what was on screen at this moment.
                final String codigoPaciente = textCodigoPaciente.getText();
                final String codigoConvenio = "" + convenio.getCodigo();  
                
                final String emailEnviar;
                
                // For a convênio send, the e-mail field check at the top is skipped and the
                // convênio's own e-mail must be filled instead. This check runs after the PDF is
                // already rendered.
                if (!isConvenio) {
                    emailEnviar = textEmail.getText();
                } else {
                    emailEnviar = convenio.getEmail();
                    if (Funcoes.textoVazio(emailEnviar)) {
                        Funcoes.mensagem(this, "Convênio não possui e-mail para envio.", 2);
                        return;
                    }
                } 
                
                Thread threadEnvio = new Thread() {
                    @Override
                    public void run() {
                        // The thread takes its own Statement and always closes it in finally.
                        Statement st = Conexao.getStatement();

                        try {
                            
                            Map<String, String> mapsStatusEnvio = new HashMap<String, String>();                            
                            // Both e-mail methods log with TipoEmail.PROPOSTA. The returned map
                            // replaces the one created just above.
                            mapsStatusEnvio=  EmailUtil.criaLogEmailProposta(false, filial.getCodigo().toString(), codigoPaciente,
                                                                              codigoConvenio, emailEnviar, pdf, EmailUtil.TipoEmail.PROPOSTA, 
                                                                              st, isConvenio, ParametrosGerais.getTipoIntegracao());
                            
                            // If Conexao.arquivaSQL throws, Conexao.anulaSQL is called and the
                            // status is set to empty, so the user gets an error message with empty
                            // text instead of success.
                            try {
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                Conexao.anulaSQL();
                                mapsStatusEnvio.put("status", "");
                            }  
                            
                            // A result map without a "status" key throws here and ends in the
                            // generic failure message below.
                            if (mapsStatusEnvio.get("status").equals("sucesso")) {
                                Funcoes.mensagem(Orcamento.this, "E-mail enviado com sucesso.", 5);
                            } else {
                                Funcoes.mensagem(Orcamento.this, mapsStatusEnvio.get("status"), 1);    
                            }
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível enviar e-mail do orçamento.\n" + e.getMessage(), null);
                            return;
                        } finally {
                            Conexao.fecharStatement(st);
                        }
                    }
                };
                threadEnvio.start();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível enviar e-mail da orçamento.\n" + e.getMessage(), null);
        }
    }
    
    /**
     * Same flow as enviaEmailOrcamento, but it uses the layout's proposta model and
     * geraModeloProposta.
     */
    private void enviaEmailProposta(final boolean usarPadrao, final ItemMenuImpressao item, final boolean isConvenio) {
        if (Funcoes.textoVazio(textEmail) && !isConvenio) {
            Funcoes.mensagem(this, "O e-mail do " + TRATAMENTO_PESSOA + " deve ser informado.", 2);
            if (!textEmail.isShowing())
                mostrarOcultarDadosPaciente();
            
            ScreenUtil.requisitarFoco(textEmail);
            return;
        }

        UsuarioBean usuarioLogado = null;
        try {
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;

        // Exibe dialog para selecionar o convênio, quando houver mais de um a ser utilizado.
        boolean ok = true;
        if (modelo != null && modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1) {
            NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(4);
            ec.setVisible(true);
            ok = ec.getOK();
            if (ok && ec.getPosicaoSelecionada() > -1)
                posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
        } else
            posicaoConvenio = QTDE_COLUNAS_FIXAS;

        if (!ok)
            return;

        try {
            if (!orcamentoAprovadoAux && !salvar(true, true, false, false, false))
                return;

            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));

            int pos = pesquisaPosicaoLinha("Desconto");
            RetornoDesconto desconto = new RetornoDesconto(7);

            if (pos > -1)
                desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);

            pos = pesquisaPosicaoLinha("Acréscimo");
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            if (pos > -1)
                acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);

            pos = pesquisaPosicaoLinha("Total");

            DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];

            if (layout == null || (layout != null && Funcoes.textoVazio(layout.getProposta()))) {
                Funcoes.mensagem(this, "Modelo de proposta não definido.", 1);
                return;
            }

            FormaPagamentoVO formaPagamentoVO = null;
            if (!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())) {
                formaPagamentoVO = new FormaPagamentoVO();
                formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());                    
            }

            final ModeloGridTable modeloImpressao = geraModeloProposta(pos, convenio, desconto, acrescimo, filial, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio);

            if (modelo != null) {                
                String xml = layout.getProposta();
                
                final Relatorio relatorio = new Relatorio(modeloImpressao, null, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                relatorio.setConfiguracao(xml);
                relatorio.gerarRelatorio();                
                
                final String codigoPaciente = textCodigoPaciente.getText();
                final String codigoConvenio = "" + convenio.getCodigo();
                
                final String emailEnviar;
                
                //Valida o campo emailEnviar
                
                if (!isConvenio) {
                    emailEnviar = textEmail.getText();
                } else {
                    emailEnviar = convenio.getEmail();
                    if (Funcoes.textoVazio(emailEnviar)) {
                        Funcoes.mensagem(this, "Convênio não possui e-mail para envio.", 2);
                        return;
                    }
                } 
                
                Thread threadEnvio = new Thread() {
                    @Override
                    public void run() {
                        Statement st = Conexao.getStatement();

                        try {                
                            // Unlike enviaEmailOrcamento, the PDF is rendered inside the
                            // background thread, so a rendering error is reported by the catch
                            // below.
                            byte[] pdf = ImpressaoResultados.imprimirPdf(relatorio, relatorio.getFormatoPagina(), relatorio.getQuantidadePaginas());  
                            Map<String, String> mapsStatusEnvio = new HashMap<String, String>();
                            
                            mapsStatusEnvio=  EmailUtil.criaLogEmailProposta(false, filial.getCodigo().toString(), codigoPaciente,
                                                                              codigoConvenio, emailEnviar, pdf, EmailUtil.TipoEmail.PROPOSTA, 
                                                                              st, isConvenio, ParametrosGerais.getTipoIntegracao());
                                                 
                            try {
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                Conexao.anulaSQL();
                                mapsStatusEnvio.put("status", "");
                            }  
                            
                            if (mapsStatusEnvio.get("status").equals("sucesso")) {
                                Funcoes.mensagem(Orcamento.this, "E-mail enviado com sucesso.", 5);
                            } else {
                                Funcoes.mensagem(Orcamento.this, mapsStatusEnvio.get("status"), 1);
                            }
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível enviar e-mail da proposta.\n" + e.getMessage(), null);
                            return;
                        } finally {
                            Conexao.fecharStatement(st);
                        }
                    }
                };
                threadEnvio.start();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível enviar e-mail da proposta.\n" + e.getMessage(), null);
        }
    }
    
}
