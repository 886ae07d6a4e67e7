/*
 * Reads an invoice XML file into a NotaFiscalEntradaDTO, or returns null when the file can't be
 * parsed, has the wrong shape or fails validation. analisarXML parses the file into a DOM, using
 * an error handler that shows messages. It then checks the root element and version and passes the
 * first infNFe found under an NFe element to parserDadosNotas. That method walks the infNFe
 * groups, filling the header fields and one ItemNotaFiscalEntradaDTO per det group. It stops at
 * the first series or item problem, and validarInformacoesNotaFiscal then checks the required
 * fields. Most rejections show an error message first; a wrong root or version, or a missing
 * infNFe, returns null silently.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.text.MaskFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ParserImportacaoNotaFiscalEntrada {

    private static Document analisarXMLParaDoc(File arquivoXML, ErrorHandler error) {
        // Any exception from XMLUtil is shown to the user, and the method returns null instead of
        // throwing.
        Document doc = null;
        try {
            doc = XMLUtil.analisarXML(arquivoXML, error);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            return doc;
        }
    }

    /**
     * Conversion errors inside parserDadosNotas reach the caller. Examples are a
     * NumberFormatException from a non-numeric quantity and a ParseException from a CNPJ that
     * doesn't fit the mask.
     */
    public static NotaFiscalEntradaDTO analisarXML(File arquivoXML) throws Exception {
        Document doc = analisarXMLParaDoc(arquivoXML, getErrorHandler());
        if (doc != null) {
            Element raiz = doc.getDocumentElement();
            // Only an nfeProc root whose versao attribute equals 4.00, ignoring case, is accepted;
            // any other root yields null with no message.
            if (raiz.getNodeName().equalsIgnoreCase("nfeProc")
                    && raiz.getAttribute("versao").equalsIgnoreCase("4.00")) {
                List<Element> elementosFilhos = XMLUtil.getElementosFilhos(raiz);
                // NFe children are searched in order, and the first infNFe found is parsed and
                // returned at once; later ones are ignored.
                for (Element nfe : elementosFilhos) {
                    if (nfe.getNodeName().equalsIgnoreCase("NFe")) {
                        for (Element infNFe : XMLUtil.getElementosFilhos(nfe)) {
                            if (infNFe.getNodeName().equalsIgnoreCase("infNFe")) {
                                return parserDadosNotas(infNFe);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static NotaFiscalEntradaDTO parserDadosNotas(Element infNFe) throws Exception {
        NotaFiscalEntradaDTO dto = new NotaFiscalEntradaDTO();

        ItemNotaFiscalEntradaDTO itemDto;

        boolean existeTagImposto = false;

        // ide and emit are matched ignoring case, while det, total and infAdic, and the ICMSTot
        // fields, must match case exactly.
        for (Element grupo : XMLUtil.getElementosFilhos(infNFe)) {
            if (grupo.getNodeName().equalsIgnoreCase("ide")) {
                // Every value is taken from the element's first child node, so each element read
                // must contain text.
                for (Element campo : XMLUtil.getElementosFilhos(grupo)) {
                    if (campo.getNodeName().equalsIgnoreCase("serie")) {
                        SeriesService serviceSerie = new SeriesService();
                        // The series must be registered for the default branch
                        // Variaveis.filialPadrao; otherwise parsing stops with a message and
                        // returns null.
                        SeriesVO serie = (SeriesVO) serviceSerie.getVO(Variaveis.filialPadrao, campo.getFirstChild()
                                .getTextContent());
                        if (serie != null)
                            dto.setSerie(campo.getFirstChild().getTextContent());
                        else {
                            Funcoes.mensagem(Laboratorio.getInstancia(),
                                    "Série não cadastrada. Operação cancelada.", Funcoes.MENSAGEM_ERRO);
                            return null;
                        }
                    } else if (campo.getNodeName().equalsIgnoreCase("nNF")) {
                        dto.setnNF(campo.getFirstChild().getTextContent());
                    } else if (campo.getNodeName().equalsIgnoreCase("dhEmi")) {
                        dto.setDhEmi(getDataEmissao(campo));
                    }
                }
            } else if (grupo.getNodeName().equalsIgnoreCase("emit")) {
                for (Element campo : XMLUtil.getElementosFilhos(grupo)) {
                    if (campo.getNodeName().equalsIgnoreCase("CNPJ")) {
                        // The mask formats bare digits, so 12345678901234 becomes
                        // 12.345.678/9012-34. With setValueContainsLiteralCharacters(false) the
                        // input must be digits only, and input that doesn't fit makes
                        // valueToString throw a ParseException.
                        MaskFormatter mask = new MaskFormatter("##.###.###/####-##");
                        mask.setValueContainsLiteralCharacters(false);
                        dto.setCnpj(mask.valueToString(campo.getFirstChild().getTextContent()));
                    }
                }
            } else if (grupo.getNodeName().equals("det")) {
                itemDto = new ItemNotaFiscalEntradaDTO();
                // cada item precisa ter a sua própria tag de imposto
                existeTagImposto = false;
                for (Element campo : XMLUtil.getElementosFilhos(grupo)) {
                    if (campo.getNodeName().equalsIgnoreCase("prod")) {
                        for (Element subcampo : XMLUtil.getElementosFilhos(campo)) {
                            if (subcampo.getNodeName().equalsIgnoreCase("cProd")) {
                                itemDto.setcProd(subcampo.getFirstChild().getTextContent());
                            } else if (subcampo.getNodeName().equalsIgnoreCase("xProd")) {
                                itemDto.setDescricaoProduto(subcampo.getFirstChild().getTextContent());
                            } else if (subcampo.getNodeName().equalsIgnoreCase("qCom")) {
                                // Double.valueOf takes a dot as decimal separator, so "2.5000"
                                // gives 2.5, while a comma throws NumberFormatException.
                                itemDto.setQuantidadeProduto(Double.valueOf(subcampo.getFirstChild()
                                        .getTextContent()));
                            } else if (subcampo.getNodeName().equalsIgnoreCase("vUnCom")) {
                                itemDto.setValorUnitario(Double.valueOf(subcampo.getFirstChild()
                                        .getTextContent()));
                            }
                        }
                    } else if (campo.getNodeName().equalsIgnoreCase("imposto")) {
                        existeTagImposto = true;
                        for (Element subcampo : XMLUtil.getElementosFilhos(campo)) {
                            if (subcampo.getNodeName().equalsIgnoreCase("vTotTrib")) {
                                // Line breaks are removed and the text trimmed before building the
                                // BigDecimal, because BigDecimal rejects surrounding whitespace.
                                itemDto.setvTotTrib(new BigDecimal(subcampo.getFirstChild().getTextContent()
                                        .replaceAll("\\n", "").trim()));
                            } else if (subcampo.getNodeName().equalsIgnoreCase("ICMS")) {
                                for (Element grupoIcms : XMLUtil.getElementosFilhos(subcampo)) {
                                    // Only the ICMS00 group is read; under any other ICMS group
                                    // the item's valorIcms and percentualIcms stay null.
                                    if (grupoIcms.getNodeName().equalsIgnoreCase("ICMS00")) {
                                        for (Element campoIcms : XMLUtil.getElementosFilhos(grupoIcms)) {
                                            if (campoIcms.getNodeName().equalsIgnoreCase("vICMS")) {
                                                itemDto.setValorIcms(Double.valueOf(campoIcms.getFirstChild()
                                                        .getTextContent()));
                                            } else if (campoIcms.getNodeName().equalsIgnoreCase("pICMS")) {
                                                itemDto.setPercentualIcms(Double.valueOf(campoIcms
                                                        .getFirstChild().getTextContent()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // One item without an imposto tag or with an empty cProd rejects the whole
                // invoice, and the items already collected are dropped.
                if (!existeTagImposto) {
                    Funcoes.mensagem(Laboratorio.getInstancia(),
                            "O XML especificado está incorreto, faltando imposto.", Funcoes.MENSAGEM_ERRO);
                    return null;
                }
                if (StringUtil.isEmpty(itemDto.getcProd())) {
                    Funcoes.mensagem(Laboratorio.getInstancia(),
                            "O XML especificado está incorreto, faltando cprod.", Funcoes.MENSAGEM_ERRO);
                    return null;
                }
                dto.getItens().add(itemDto);
            } else if (grupo.getNodeName().equals("total")) {
                // The flag is set as soon as a total group exists, even with no ICMSTot, vIPI or
                // vFrete inside, and validation checks only the flag.
                dto.setExisteTagTotal(true);
                for (Element campo : XMLUtil.getElementosFilhos(grupo)) {
                    if (campo.getNodeName().equals("ICMSTot")) {
                        for (Element subcampo : XMLUtil.getElementosFilhos(campo)) {
                            if (subcampo.getNodeName().equals("vIPI")) {
                                dto.setValorIPI(Double.valueOf(subcampo.getFirstChild().getTextContent()));
                            } else if (subcampo.getNodeName().equals("vFrete")) {
                                dto.setValorFrete(Double.valueOf(subcampo.getFirstChild().getTextContent()));

                            }
                        }
                    }

                }

            } else if (grupo.getNodeName().equals("infAdic")) {
                for (Element campo : XMLUtil.getElementosFilhos(grupo)) {
                    if (campo.getNodeName().equalsIgnoreCase("infCpl")) {
                        // If several infCpl elements appear, the last one wins, since each
                        // overwrites the observation.
                        dto.setObservacao(campo.getFirstChild().getTextContent());
                    }
                }
            }
        }

        if (validarInformacoesNotaFiscal(dto)) {
            return dto;
        }

        return null;

    }

    private static String getDataEmissao(Element dhEmi) {
        // Takes the date part before T of a value shaped like yyyy-MM-ddThh:mm:ss±hh:mm and
        // reorders its pieces into dd/MM/yyyy.
        String[] separaData = dhEmi.getFirstChild().getTextContent().split("T");
        String[] data = separaData[0].split("-");
        separaData[1].split("-")[0].split(":");

        return data[2] + "/" + data[1] + "/" + data[0];
    }

    /**
     * Checks the required fields in order and reports only the first missing one: series, number,
     * CNPJ, issue date, at least one item, then the total group. A missing serie tag gets the same
     * "not registered" message as an unknown series.
     */
    private static boolean validarInformacoesNotaFiscal(NotaFiscalEntradaDTO dto) {
        if (StringUtil.isEmpty(dto.getSerie())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Série não cadastrada. Operação cancelada.",
                    Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (StringUtil.isEmpty(dto.getnNF())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Número não cadastrado. Operação cancelada.",
                    Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (StringUtil.isEmpty(dto.getCnpj())) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "CNPJ do fornecedor não localizado. Operação cancelada.", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (dto.getDhEmi() == null) {
            Funcoes.mensagem(
                    Laboratorio.getInstancia(),
                    "O XML especificado está incorreto. Está faltando informação: Data de emissão.",
                    Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (dto.getItens().isEmpty()) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "O XML especificado está incorreto. Está faltando informação: Itens.", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (!dto.isExisteTagTotal()) {
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "O XML especificado está incorreto. Está faltando informação: Total.", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        return true;
    }

    protected static ErrorHandler getErrorHandler() {
        // error and fatalError show the parser's message with no parent window and return without
        // rethrowing, which leaves it to the parser whether to go on; warnings are ignored.
        return new ErrorHandler() {
            @Override
            public void error(SAXParseException exception) throws SAXException {
                Funcoes.mensagem(null, "O XML especificado está incorreto:\n" + exception.getMessage(),
                        Funcoes.MENSAGEM_ERRO);
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException {
                Funcoes.mensagem(null, "O XML especificado está incorreto:\n" + exception.getMessage(),
                        Funcoes.MENSAGEM_ERRO);
            }

            @Override
            public void warning(SAXParseException exception) throws SAXException {
            }
        };
    }

}
