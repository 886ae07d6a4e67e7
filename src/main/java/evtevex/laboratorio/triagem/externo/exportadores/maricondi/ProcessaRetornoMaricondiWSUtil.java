/*
 * Turns the text of a lot return into a LoteMaricondiWSDTO tree. processaRetorno cuts out the Lote
 * section and reads its header values. getPedidos cuts that section into Pedido pieces, and
 * getRecipientes cuts each Pedido into Recipiente pieces. Each lookup runs only on its parent's
 * piece, so a tag is found inside its own section. Tag names come from TAGLoteRetornoMaricondiWS
 * through toString.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProcessaRetornoMaricondiWSUtil {
  /**
   * Private, so the class is used only through its static method.
   */
  private ProcessaRetornoMaricondiWSUtil(){
  }
  
  public static LoteMaricondiWSDTO processaRetorno(String retorno){
    LoteMaricondiWSDTO dto = new LoteMaricondiWSDTO();
    String lote = StringUtil.getValor(retorno,TAGLoteRetornoMaricondiWS.TAG_LOTE.toString());
    dto.setCodigoLab(StringUtil.getValor(lote,TAGLoteRetornoMaricondiWS.TAG_CODLAB.toString()));
    dto.setCodigoLoteLab(StringUtil.getValor(lote,TAGLoteRetornoMaricondiWS.TAG_CODIGOLOTEAPOIO.toString()));
    dto.setDataLote(StringUtil.getValor(lote,TAGLoteRetornoMaricondiWS.TAG_DATALOTEAPOIO.toString()));
    dto.setHoraLote(StringUtil.getValor(lote,TAGLoteRetornoMaricondiWS.TAG_HORALOTEAPOIO.toString()));
    dto.setPedidos(getPedidos(lote));
    return dto;
  }
  
  private static List<PedidoMaricondiWSDTO> getPedidos(String lote){
    List<PedidoMaricondiWSDTO> pedidosDTO = new ArrayList<PedidoMaricondiWSDTO>();
    // One PedidoMaricondiWSDTO per element getValores returns; an empty array leaves the list
    // empty.
    String[] pedidos = StringUtil.getValores(lote,TAGLoteRetornoMaricondiWS.TAG_PEDIDO.toString());
    for(String pedido: pedidos){
      PedidoMaricondiWSDTO dto = new PedidoMaricondiWSDTO();
      dto.setCodigoPedidoApoio(StringUtil.getValor(pedido,TAGLoteRetornoMaricondiWS.TAG_CODIGOPEDIDOAPOIO.toString()));
      dto.setRecipientes(getRecipientes(pedido));
      pedidosDTO.add(dto);
    }
    return pedidosDTO;
  }
  
  private static List<RecipienteMaricondiWSDTO> getRecipientes(String pedido){
    List<RecipienteMaricondiWSDTO> dtos = new ArrayList<RecipienteMaricondiWSDTO>();
    // Same pattern one level down, giving one RecipienteMaricondiWSDTO per Recipiente piece.
    String[] recipientes = StringUtil.getValores(pedido,TAGLoteRetornoMaricondiWS.TAG_RECIPIENTE.toString());
    for(String recipiente: recipientes){
      RecipienteMaricondiWSDTO dto = new RecipienteMaricondiWSDTO();
      dto.setCodigoBarrasApoio(StringUtil.getValor(recipiente,TAGLoteRetornoMaricondiWS.TAG_CODBARAPOIO.toString()));
      dto.setEtiqueta(StringUtil.getValor(recipiente,TAGLoteRetornoMaricondiWS.TAG_ETQCODBAR.toString()));
      dto.setCodigoExameApoio(StringUtil.getValor(recipiente,TAGLoteRetornoMaricondiWS.TAG_CODEXMAPOIO.toString()));
      dtos.add(dto);
    }
    return dtos;
  }
}
