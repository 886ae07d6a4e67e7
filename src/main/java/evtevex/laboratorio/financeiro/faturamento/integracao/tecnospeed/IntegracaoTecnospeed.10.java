package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.comum.Conexao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class IntegracaoTecnospeed {

    // atributos
    private TecnospeedUtil.Padrao    padraoNFSe    = null;
    private ServicoBean              servico       = null;
    private FilialBean               filialBean    = null;
    private NotaFiscalBean           notaBean      = null;
    private PacienteBean             paciente      = null;
    private ConvenioBean             convenio      = null;
    private NotaFiscalServicoBean    notaServico   = null;
    private String                   tipoCadastro  = "";
    public static boolean            debug         = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex") ;


    private String autorizaNFSeEvtevex(NotaFiscalBean notaBean, RetornoTecnospeed objetoRetorno) {
        // variáveis
        Statement         st = Conexao.getStatement() ;
        StringBuilder     buf = new StringBuilder() ;
        ResultSet         rs ;
        int               qtde ;
        int               codigoBaixa = -1;

        buf.append(" update notafiscal ") ;
        buf.append("    set nfi_statusnfse = null ") ;
        buf.append("       ,nfi_motivonfse = '").append(literalSQL(StringUtil.trocaCaracterUTF(objetoRetorno.getStatusRetorno()))).append("' ") ;
        buf.append("       ,nfi_datastatusnfse = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ") ;
        buf.append("       ,nfi_protocolonfse = '").append(objetoRetorno.getHandle()).append("' ") ;
        buf.append("       ,nfi_chaverpsnfse = '").append(objetoRetorno.getLote()).append("' ") ;
        buf.append("       ,nfi_chavenfse = null ") ;
        if (objetoRetorno.getNumeroRps() != null) {
            buf.append("       ,nfi_numerorps = ").append(objetoRetorno.getNumeroRps()) ;
        }
        buf.append("       ,nfi_situacao = '").append("A").append("' ") ;
        buf.append("       ,nfi_numero = ").append(objetoRetorno.getNumeroNFSe()) ;
        buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
        buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;

        try {
            qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
            if (qtde == 0) {
                throw new Exception("A nota fiscal não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
            }

            notaBean.setNumero(objetoRetorno.getNumeroNFSe());
            notaBean.setMotivoNfse(objetoRetorno.getStatusRetorno());
            notaBean.setDataStatusNfse(new Date());
            notaBean.setProtocoloNfse(objetoRetorno.getHandle().toString());
            notaBean.setNumeroRps(objetoRetorno.getNumeroRps());
            if (objetoRetorno.getLote() != null) {
                notaBean.setChaveRpsNfse(objetoRetorno.getLote().toString());
            }
            notaBean.setSituacao("A");
        } catch (Exception sqle) {
            try {
                Conexao.anulaSQL() ;
            } catch (SQLException e) {}
            return sqle.getMessage() ;
        }

        if (notaBean.getTipo().equalsIgnoreCase("F")) {
            buf.setLength(0) ;
            buf.append(" update receberpagar ") ;
            buf.append("    set rpg_situacao = '").append("Q").append("' ") ;
            buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
            buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;
            buf.append("    and rpg_situacao = '").append("P").append("' ") ;

            try {
                qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
                if (qtde == 0) {
                    throw new Exception("Os títulos associados à nota não foram localizados. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
                }
            } catch (Exception sqle) {
                try {
                    Conexao.anulaSQL() ;
                } catch (SQLException e) {}
                return sqle.getMessage() ;
            }

            buf.setLength(0) ;
            buf.append(" select bxa.bxa_codigo as codigo ") ;
            buf.append("   from baixa bxa ") ;
            buf.append("   join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ") ;
            buf.append("   join receberpagar rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo ") ;
            buf.append("   join notafiscal nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo ") ;
            buf.append("  where nfi.fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
            buf.append("    and nfi.nfi_codigo = ").append(notaBean.getCodigo()) ;
            buf.append("    and rpg.rpg_situacao = '").append("Q").append("' ") ;
            buf.append("    and bxa.bxa_situacao = '").append("P").append("' ") ;

            rs = null ;
            codigoBaixa = -1 ;
            try {
                rs = Conexao.executeQuery(st, buf.toString()) ;
                if ((rs != null) && (rs.next())) {
                    codigoBaixa = rs.getInt("codigo") ;
                }
            } catch (SQLException e) {
                try {
                    Conexao.anulaSQL() ;
                } catch (SQLException e1) {}
                return "Não foi possível buscar os dados da baixa associada aos títulos da nota fiscal. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo() + "\n" + e.getMessage() ;
            }

            if (codigoBaixa > -1) {
                buf.setLength(0) ;
                buf.append(" update baixa ") ;
                buf.append("    set bxa_situacao = '").append("Q").append("' ") ;
                buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
                buf.append("    and bxa_codigo = ").append(codigoBaixa) ;

                try {
                    qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
                    if (qtde == 0) {
                        throw new Exception("A baixa associada aos títulos da nota não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código baixa = " + codigoBaixa);
                    }
                } catch (Exception sqle) {
                    try {
                        Conexao.anulaSQL() ;
                    } catch (SQLException e) {}
                    return sqle.getMessage() ;

                }
            }
        } else {
            buf.setLength(0) ;
            buf.append(" update receberpagar ") ;
            buf.append("    set rpg_situacao = '").append("A").append("' ") ;
            buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
            buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;
            buf.append("    and rpg_situacao = '").append("P").append("' ") ;

            try {
                qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
                if (qtde == 0) {
                    throw new Exception("Os títulos associados à nota não foram localizados. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
                }
            } catch (Exception sqle) {
                try {
                    Conexao.anulaSQL() ;
                } catch (SQLException e) {}
                return sqle.getMessage() ;

            }
        }

        try {
            Conexao.arquivaSQL() ;
        } catch (SQLException sqle) {
            return "Não foi possível commitar as alterações.\n" + sqle.getMessage() ;
        } finally {
            Conexao.fecharStatement(st) ;
        }

        return null ;
    }


    public String rejeitaNotaFiscal(NotaFiscalBean bean, RetornoTecnospeed objetoRetorno) {
        // se a nota fiscal não foi informada então não faz nada
        if (bean == null || objetoRetorno == null) {
            return null ;
        }

        // variáveis
        Statement        st = Conexao.getStatement() ;
        StringBuilder    buf = new StringBuilder() ;
        int              qtde ;

        buf.append(" update notafiscal ") ;
        buf.append("    set nfi_statusnfse = null ") ;
        buf.append("       ,nfi_motivonfse = '").append(literalSQL(StringUtil.trocaCaracterUTF(objetoRetorno.getStatusRetorno()))).append("' ") ;
        buf.append("       ,nfi_datastatusnfse = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ") ;
        buf.append("       ,nfi_protocolonfse = '").append(objetoRetorno.getHandle()).append("' ") ;
        buf.append("       ,nfi_situacao = '").append("R").append("' ") ;
        buf.append("  where fil_codigo = ").append(notaBean.getFilial().getCodigo()) ;
        buf.append("    and nfi_codigo = ").append(notaBean.getCodigo()) ;

        try {
            qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false) ;
            if (qtde == 0) {
                throw new Exception("A nota fiscal não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
            }

            notaBean.setMotivoNfse(objetoRetorno.getStatusRetorno());
            notaBean.setDataStatusNfse(new Date());
            notaBean.setProtocoloNfse(objetoRetorno.getHandle().toString());
            if (objetoRetorno.getLote() != null) {
                notaBean.setChaveRpsNfse(objetoRetorno.getLote().toString());
            }
            notaBean.setSituacao("R");
        } catch (Exception sqle) {
            try {
                Conexao.anulaSQL() ;
            } catch (SQLException e) {}
            return sqle.getMessage() ;
        }

        return null ;
    }


    private static String literalSQL(String valor) {
        return valor == null ? null : valor.replace("'", "''") ;
    }


    private RetornoTecnospeed getObjetoRetornoTecnospeed(String mensagemRetorno) {
        if (Funcoes.textoVazio(mensagemRetorno)) {
            return null ;
        }

        mensagemRetorno = mensagemRetorno.replaceAll(",,", ", ,") ;

        RetornoTecnospeed retorno = new RetornoTecnospeed() ;
        StringTokenizer tokenizer = new StringTokenizer(mensagemRetorno, ",", false) ;
        String token ;
        boolean isErro = false ;
        int i = 0 ;
        while (tokenizer.hasMoreTokens()) {
            // recupera o token
            token = tokenizer.nextToken() ;
            if (token.equalsIgnoreCase(",")) {
                token = tokenizer.nextToken() ;
            }

            // verifica se é um exception
            if (token.toLowerCase().indexOf("exception") > -1) {
                isErro = true ;
            } else {
                if (isErro && i == 2) {
                    retorno.setStatusRetorno(token.length() > 500 ? token.substring(0, 500) : token) ;
                    retorno.setRejeicao(true) ;
                    retorno.setNumeroNFSe(null) ;
                }

                // verifica se é um erro
                if (isErro) {
                    return retorno ;
                }

                if (i == 5 && token.indexOf("|") > 0) {
                    token = StringUtil.limpaString(token.trim(), new String[] { "|", "\n", "\t" });
                }

                if (i == 2) {
                    retorno.setRejeicao(Funcoes.textoVazio(token) ? false : Long.parseLong(token) < 1) ;
                    if (!Funcoes.textoVazio(token) && token.matches("[0-9]+") && Funcoes.isNumeric(token) && Long.parseLong(token) < 1) {
                        token = null ;
                    }
                }

                if (i == 4) {
                    String[] aux = token.split(":") ;
                    StringBuilder buf = new StringBuilder() ;
                    for (int j=0 ; j<aux.length ; j++) {
                        if (j % 2 == 1 && !aux[j].trim().equalsIgnoreCase("E")) {
                            buf.append(aux[j].trim()).append("\n") ;
                            token = buf.toString() ;
                        }
                    }
                }

                // verifica parâmetro a ser setado
                switch (i) {
                    case 0: // "handle"
                        retorno.setHandle(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 1: // "nlote"
                        retorno.setLote(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 2: // "nnfse"
                        retorno.setNumeroNFSe(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 3: // "nrps"
                        retorno.setNumeroRps(Funcoes.textoVazio(token) ? null : Long.valueOf(Long.parseLong(token))) ;
                        break ;
                    case 4: // descricao
                        retorno.setStatusRetorno(token.length() > 500 ? token.substring(0, 500) : token) ;
                        break ;
                    case 5: // idIntegracao
                        retorno.setIdIntegracao(Funcoes.textoVazio(token) ? null : Long.valueOf (Funcoes.isNumeric(token.trim()) ? Long.parseLong(token.trim()) : 0)) ;
                        break ;
                    default:
                        break ;
                }
            }
            i++ ;
        }
        return retorno ;
    }


    private void preencheBean(NotaFiscalBean notaBean) throws Exception {
        // preenche a nota associada
        this.notaBean = notaBean ;

        // recupera a nota de serviço
        this.notaServico = this.notaBean.getServico() ;

        // preenche o filial associado
        try {
            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo())) ;
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage()) ;
        }

        // recupera o tipo de cadastro associado à nota
        tipoCadastro = notaBean.getTipoCadastro() ;

        // verifica se é paciente
        paciente = null ;
        convenio = null ;
        if (tipoCadastro.equals("P") ||
                tipoCadastro.equals("E")) {
            // busca o paciente associado
            try {
                paciente = (PacienteBean) new PacienteService().get(notaBean.getPaciente().getFilial().getCodigo().toString(), notaBean.getPaciente().getCodigo().toString()) ;
            } catch (Exception e) {
                throw new Exception("Não foi possível buscar dados do paciente.\n" + e.getMessage()) ;
            }
        } else {
            // busca dado do convênio associado à nota
            HashMap<String, Object> map = new HashMap<String, Object>() ;
            map.put("fil_codigo", notaBean.getFilial().getCodigo()) ;
            map.put("con_codigo", notaBean.getConvenio().getCodigo()) ;
            try {
                convenio = (ConvenioBean) new ConvenioService().getBean(map) ;
            } catch (ThreadDaoException sqle) {
                throw new Exception("Não foi possível buscar dados do convênio.\n" + sqle.getMessage()) ;
            }
        }

        // recupera o serviço associado
        if (notaBean.getServico() != null && notaBean.getServico().getServico() != null) {
            ServicoVO aux = notaBean.getServico().getServico() ;
            HashMap<String, Object> map = new HashMap<String, Object>() ;
            map.put("fil_codigo", aux.getFilial().getCodigo()) ;
            map.put("svc_codigo", aux.getCodigo()) ;
            try {
                this.servico = (ServicoBean) new ServicoService().getBean(map) ;
            } catch (ThreadDaoException sqle) {
                throw new Exception("Não foi possível buscar dados do serviço.\n" + sqle.getMessage()) ;
            }
        }

        // recupera o padrão de layout associado à filial
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe()) ;
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.") ;
        }
    }

    public boolean descartaRPS(NotaFiscalBean notaBean) throws Exception{
        if (notaBean == null) {
            return false ;
        }

        // recupera a notaBean
        this.notaBean = notaBean ;

        // preenche o filial associado
        try {
            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo())) ;
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage()) ;
        }

        // recupera o padrão de layout associado à filial
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe()) ;
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.") ;
        }

        Map<String, String> parametros = getParametrosDescartaRPS();
        if (notaBean.getNumeroRps() > 0){
            try {
                String retorno = ComunicacaoTecnospeed.comunicaPost("descarta", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false) ;
                if (debug){
                    System.out.println(retorno);
                }
                return true;
            } catch ( Exception e) {
                System.out.println("Não foi possível cancelar NFSE: " + e.getMessage());
                e.printStackTrace(); 
                return false ;
            }
        }
        return false;
    }

    public boolean cancelaNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
        // se a nota informada é nula então não faz nada;
        if (notaBean == null) {
            return false ;
        }

        // recupera a notaBean
        this.notaBean = notaBean ;

        // preenche o filial associado
        try {
            filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo())) ;
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage()) ;
        }

        // recupera o padrão de layout associado à filial
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe()) ;
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.") ;
        }

        // recupera os parâmetros para cancelamento da nota
        Map<String, String> parametros = getParametrosCancelamentoNota() ;

        // realiza a comunicação
        String retorno = null ;
        try {
            retorno = ComunicacaoTecnospeed.comunicaPost("cancela", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false) ;
            if (debug) System.out.println(retorno) ;
            return true ;
        } catch ( Exception e) {
            System.out.println("Não foi possível cancelar NFSE: " + e.getMessage()) ;
            e.printStackTrace() ;

            if (e.getMessage() != null && e.getMessage().contains("Erro ao realizar post")) {
                return false ;
            } else {
                // realiza o processamento do retorno e retorna o próprio retorno
                return processaRetornoTecnospeed(notaBean, getObjetoRetornoTecnospeed(retorno)) ;
            }
        }
    }

    private Map<String, String> getParametrosCancelamentoNota() {
        // variáveis
        Map<String, String> parametros = new HashMap<String, String>() ;
        String              nomeCidade ;

        // recupera os dados para montar os parâmetros para comunicação
        nomeCidade = filialBean.getCidade().getNome().replace(" ", "") ;

        // adiciona os parâmetros necessários à lista
        parametros.put("NomeCidade", nomeCidade) ;
        parametros.put("NumNFSe", notaBean.getNumero().toString()) ;

        // retorna maps de parâmetros
        return parametros ;
    }

    private Map<String, String> getParametrosDescartaRPS() {
        // variáveis
        Map<String, String> parametros = new HashMap<String, String>();
        String              nomeCidade;

        // recupera os dados para montar os parâmetros para comunicação
        nomeCidade = filialBean.getCidade().getNome().replace(" ", "") ;

        // adiciona os parâmetros necessários à lista
        parametros.put("NomeCidade", nomeCidade) ;
        parametros.put("SerieRPS", notaBean.getSerie().getCodigo().toString()) ;
        parametros.put("NumRPS", notaBean.getNumeroRps().toString()) ;
        parametros.put("TipoRPS", "1") ;

        // retorna maps de parâmetros
        return parametros ;        
    }

    private Map<String, String> getParametrosResolveNota() {
        // variáveis
        Map<String, String> parametros = new HashMap<String, String>() ;
        String              nomeCidade ;

        // recupera os dados para montar os parâmetros para comunicação
        nomeCidade = filialBean.getCidade().getNome().replace(" ", "") ;

        // adiciona os parâmetros necessários à lista
        parametros.put("NomeCidade", nomeCidade) ;
        parametros.put("SerieRPS", notaBean.getSerie().getCodigo()) ;
        parametros.put("NumRPS", notaBean.getNumeroRps().toString()) ;
        parametros.put("TipoRPS", "1") ;

        // retorna maps de parâmetros
        return parametros ;
    }

    private String getParametrosConsultaNota() {
        // variáveis
        StringBuilder consulta = new StringBuilder() ;

        // define os campos que serão utilizados
        consulta.append("Campos=nnfse,situacao,handle,nlote,nrps,idintegracao") ;

        // se for menor que -1 pesquisa idintegracao
        if (this.notaBean.getNumeroRps() < -1) {
            // realiza a inversão
            Long rps = this.notaBean.getNumeroRps() * -1L ;
            consulta.append("&Filtro=").append("serie='" + this.notaBean.getSerie().getCodigo() + "'+and+idintegracao=" + rps) ;
        } else {
            consulta.append("&Filtro=").append("serie='" + this.notaBean.getSerie().getCodigo() + "'+and+nrps=" + this.notaBean.getNumeroRps().toString()) ;
        }
        consulta.append("&Limite=1") ;
        consulta.append("&Inicio=&Ordem=handle&Visao=") ;

        // retorna a consulta
        return consulta.toString() ;
    }


}
