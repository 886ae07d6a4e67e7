package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoPerguntaExameRequisicao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;

public class Agendamento extends FrmCadPadraoBean implements ActionListener,
        LabelDataAgendaListener, ComponentListener,
        AdjustmentListener, EstornoCaixaListener, CaixaListener {

    private final JLabel labelValorDataAdicao = new JLabel();
    private final JLabel labelValorUsuarioAdicao = new JLabel();
    private final JLabel labelValorDataColeta = new JLabel();
    private final JLabel labelValorUsuarioColeta = new JLabel();
    private final JLabel labelValorDataFinalizado = new JLabel();
    private final JLabel labelValorUsuarioFinalizado = new JLabel();

    /**
     * Dialog for the collection date and time of each exam. It writes into the outer form's
     * modeloExameReq and also clears the outer form's audit labels.
     */
    class DialogDataHoraColeta extends AbstractDialogoOKCancelar {

        private final TTextField textData = new TTextField(10, 4);
        private final TTextField textHora = new TTextField(5, 6);
        private JLabel labelVlrCodigoExame = new JLabel();
        private JLabel labelVlrAbrvMaterial = new JLabel();
        private JLabel labelVlrDescExame = new JLabel();
        private boolean editando = false;
        /**
         * This table is built on the outer class's modeloExameReq, so rows written through either
         * one are the same rows.
         */
        private JTable tableExameReq = new JTable(modeloExameReq);

        /**
         * A null bean adds nothing. Any exam without a material date is given the current time,
         * even excluded exams. Only exams that are not excluded become rows.
         */
        private void adicionarExameRequisicaoAoModelo(AgendamentoBean agendamentoBean) {
            if (agendamentoBean != null) {
                RequisicaoVO req = agendamentoBean.getRequisicao();

                for (ExameRequisicaoVO exameRequisicaoVO : req.getExames()) {
                    if (exameRequisicaoVO.getDataMaterial() == null
                            || (exameRequisicaoVO.getDataMaterial() != null && exameRequisicaoVO.getDataMaterial().toString().isEmpty())) {
                        exameRequisicaoVO.setDataMaterial(Calendar.getInstance().getTime());
                    }
                    if (!exameRequisicaoVO.getExcluido()) {
                        // Each exam of the main requisição is stamped with the requisição code, so
                        // the DadosAdicionais built for it carries that code.
                        exameRequisicaoVO.setRequisicao(req.getCodigo());
                        addLinhaModeloExameReq(exameRequisicaoVO, null, -1);
                    }
                }
                // Adicionar Exames de Multiguias
                Integer[] mult = req.getRequisicoesMultiguia();
                // Multiguia exams are read only when the multiguia array is non-null. They keep
                // their own requisição code.
                if (mult != null) {
                    for (ExameRequisicaoVO exameRequisicaoVOMult : req.getExamesMultiguia()) {
                        if (exameRequisicaoVOMult.getDataMaterial() == null
                                || (exameRequisicaoVOMult.getDataMaterial() != null && exameRequisicaoVOMult.getDataMaterial().toString().isEmpty())) {
                            exameRequisicaoVOMult.setDataMaterial(Calendar.getInstance().getTime());
                        }
                        if (!exameRequisicaoVOMult.getExcluido()) {
                            exameRequisicaoVOMult.setRequisicao(exameRequisicaoVOMult.getRequisicao());
                            addLinhaModeloExameReq(exameRequisicaoVOMult, null, -1);
                        }
                    }
                }
            }
        }

        /**
         * With linha -1 a new row is appended. With linha 0 or more, columns 0-5, 7 and 8 of that
         * row are overwritten and columns 6, 9 and 10 stay as they were. Row layout: 0 code, 1
         * material abbreviation, 2 description, 3 date, 4 hour, 5 situation text, 6 button, 7
         * ExameRequisicaoVO, 8 DadosAdicionais, 9 answer text, 10 DadosExames.
         */
        private void addLinhaModeloExameReq(
                ExameRequisicaoVO exameRequisicaoVO, DadosAdicionais dadoAdicional,
                int linha) {
            String data = "";
            String hora = "";
            String dataHora = null;

            // A finalized exam ("F"), or one without a date, shows a blank date and hour, and
            // dataHora stays null.
            if (exameRequisicaoVO.getDataMaterial() != null
                    && !exameRequisicaoVO.getSituacao().equals("F")) {
                data = Funcoes.formataData("dd/MM/yyyy",
                        exameRequisicaoVO.getDataMaterial());
                hora = Funcoes.formataHora(exameRequisicaoVO.getDataMaterial(),
                        false);
                dataHora = Funcoes.formataData(
                        "yyyy-MM-dd HH:mm:ss",
                        exameRequisicaoVO.getDataMaterial());
            }

            // A DadosAdicionais passed in is reused. Its requisição is replaced only when the exam
            // has one.
            if (dadoAdicional == null) {
                dadoAdicional = new DadosAdicionais();
            }

            if (!Funcoes.objectIsNull(exameRequisicaoVO.getRequisicao())) {
                dadoAdicional.setRequisicao(exameRequisicaoVO.getRequisicao());
            }
            dadoAdicional.setFilial(exameRequisicaoVO.getFilial().getCodigo());
            dadoAdicional.setExame(exameRequisicaoVO.getExame().getCodigo());
            dadoAdicional.setMaterialcoletado(exameRequisicaoVO.getMaterial().getCodigo());
            // When the situation does not allow changes, the material date is read back from
            // dataHora, so it becomes null for finalized or undated exams.
            if (!permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
                exameRequisicaoVO.setDataMaterial(Funcoes.textoVazio(dataHora)
                        ? null : Funcoes.getData("yyyy-MM-dd HH:mm", dataHora));
            }

            // Utilizado nas perguntas
            DadosMaterial material = new DadosMaterial(
                    exameRequisicaoVO.getMaterial().getCodigo(),
                    exameRequisicaoVO.getMaterial().getDescricao(), false, false);
            material.setAbreviatura(exameRequisicaoVO.getMaterial().getAbreviatura());
            material.setShowAbreviatura(true);
            DadosExames dadosExame = null;
            // If the query fails, the error is shown and the method returns before the model is
            // touched. No row is added or updated, and the fields are not cleared.
            try {
                dadosExame = ExameUtil.getDadosExame(String.valueOf(exameRequisicaoVO.getFilial().getCodigo()), exameRequisicaoVO.getExame().getCodigo(), material);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do exame.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
            // The saved answer is put on the DadosExames stored in column 10, where
            // mostraPerguntas and validarPergunta read it.
            if (!Funcoes.textoVazio(exameRequisicaoVO.getResposta())) {
                dadosExame.setRespostaPergunta(exameRequisicaoVO.getResposta());
            }

            if (linha > -1) {
                modeloExameReq.setValueAt(exameRequisicaoVO.getExame().getCodigo(), linha, 0);
                modeloExameReq.setValueAt(exameRequisicaoVO.getMaterial().getAbreviatura(), linha, 1);
                modeloExameReq.setValueAt(exameRequisicaoVO.getExame().getDescricao(), linha, 2);
                modeloExameReq.setValueAt(data, linha, 3);
                modeloExameReq.setValueAt(hora, linha, 4);
                modeloExameReq.setValueAt(Funcoes.obterSituacaoExameRequisicao()[Funcoes.obterSituacaoRegistroExameReq(exameRequisicaoVO.getSituacao())], linha, 5);
                modeloExameReq.setValueAt(exameRequisicaoVO, linha, 7);
                modeloExameReq.setValueAt(dadoAdicional, linha, 8);
            } else {
                modeloExameReq.addLine(new Object[]{
                    exameRequisicaoVO.getExame().getCodigo(),
                    exameRequisicaoVO.getMaterial().getAbreviatura(),
                    exameRequisicaoVO.getExame().getDescricao(), data,
                    hora,
                    Funcoes.obterSituacaoExameRequisicao()[Funcoes.obterSituacaoRegistroExameReq(exameRequisicaoVO.getSituacao())],
                    JButton.class, exameRequisicaoVO, dadoAdicional, "",
                    dadosExame
                });
            }
            // Every row write ends the edit and empties the input fields.
            limparCampos();
        }

        private void limparCampos() {
            labelVlrCodigoExame.setText("");
            labelVlrAbrvMaterial.setText("");
            labelVlrDescExame.setText("");
            textData.setText("");
            textHora.setText("");
            labelValorDataAdicao.setText("");
            labelValorDataColeta.setText("");
            labelValorDataFinalizado.setText("");
            labelValorUsuarioAdicao.setText("");
            labelValorUsuarioColeta.setText("");
            labelValorUsuarioFinalizado.setText("");
            editando = false;
        }

        /**
         * The date and hour fields are filled with the current moment only when the parameter is
         * "1". Otherwise they keep their text.
         */
        private void sugerirDataAgendamento() {
            boolean sugereDataFinalizarAgendamento = numeroParaBoolean(
                    ParametrosLocais.getParametro("sugerirDataColetaFinalizarAgendamento"));
            if (sugereDataFinalizarAgendamento) {
                Date dataAux = new Date();
                String hora = Funcoes.formataHora(dataAux, true);
                String data = Funcoes.formataData("dd/MM/yyyy", dataAux);
                textData.setText(data);
                textHora.setText(hora);
            }
        }

        /**
         * Null gives false and only exactly 1 gives true; "2" is false. Text that is not a number
         * throws NumberFormatException.
         */
        private boolean numeroParaBoolean(String s) {
            if (s == null) {
                return false;
            }
            return Integer.parseInt(s) == 1;
        }

        /**
         * Returns true only when Salvar is pressed with a non-empty answer. View mode with a saved
         * answer only displays it and returns false. View mode without a saved answer falls
         * through to the editable path.
         */
        private boolean mostraPerguntas(int linha, boolean isVisualizar) {
            boolean isRespondido = false;
            DadosExames dadoExame = (DadosExames) modeloExameReq.getValueAt(linha, 10);

            InfoPerguntaExameRequisicao ipergunta;
            // The question dialog is owned by the form's top-level window. Any ancestor that is
            // not a Dialog is cast to Frame.
            if (Agendamento.this.getTopLevelAncestor() instanceof Dialog) {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Dialog) Agendamento.this.getTopLevelAncestor(), isVisualizar, "Perguntas");
            } else {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Frame) Agendamento.this.getTopLevelAncestor(), isVisualizar, "Perguntas");
            }
            // Column 0 holds the exam code and column 2 the description.
            ipergunta.setExame(tableExameReq.getValueAt(linha, 0).
                    toString(), tableExameReq.getValueAt(linha, 2).
                    toString());

            HashMap<String, Object> map;
            try {
                map = preencheHashDados(linha);
                map.put("dataAtual", new java.util.Date());
                // The layout version falls back to "1" when versaoExame yields an empty string.
                map.put("versaoLayout", StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") != "" ? StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") : "1");
            } catch (Exception ex) {
                map = null;
                ex.printStackTrace();
            }

            if (isVisualizar == true && !Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                // Ao visualizar, mostra a resposta previamente salva para esse exame
                ipergunta.setPerguntas(dadoExame.getRespostaPergunta(), map);
                ipergunta.setVisible(true);
            } else {
                if (!Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                    ipergunta.setPerguntas(dadoExame.getRespostaPergunta(), map);
                    ipergunta.setVisible(true);
                } else {
                    ipergunta.setPerguntas(dadoExame.getPerguntas(), map);
                    ipergunta.setVisible(true);
                }
                if (ipergunta.getSalvarPressionado()) {
                    isRespondido = !Funcoes.textoVazio(ipergunta.getPergunta());
                    dadoExame.setRespostaPergunta(ipergunta.getPergunta());
                    // The answer is kept both on the DadosExames and as text in column 9.
                    modeloExameReq.setValueAt(
                            ipergunta.getPergunta(), linha, 9);
                }
            }

            return isRespondido;
        }

        /**
         * Never shows the dialog. It loads the saved answer, if any, and reports whether it is
         * complete.
         */
        private boolean validarPergunta(int linha) {
            DadosExames dadoExame = (DadosExames) modeloExameReq.getValueAt(
                    linha, 10);

            InfoPerguntaExameRequisicao ipergunta;
            if (Agendamento.this.getTopLevelAncestor() instanceof Dialog) {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Dialog) Agendamento.this.getTopLevelAncestor(), false, "Perguntas");
            } else {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Frame) Agendamento.this.getTopLevelAncestor(), false, "Perguntas");
            }
            ipergunta.setExame(tableExameReq.getValueAt(linha, 0).
                    toString(), tableExameReq.getValueAt(linha, 2).
                    toString());

            HashMap<String, Object> map;
            try {
                map = preencheHashDados(linha);
                map.put("dataAtual", new java.util.Date());
                map.put("versaoLayout", StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") != "" ? StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") : "1");
            } catch (Exception ex) {
                map = null;
                ex.printStackTrace();
            }

            if (!Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                ipergunta.setPerguntas(dadoExame.getRespostaPergunta(), map);
            }

            return ipergunta.isResultadoCompleto();
        }
    }
}
