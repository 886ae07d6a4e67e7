// Stand-in do SDK do leitor biométrico Nitgen (NBioBSPJNI, biblioteca JNI do fabricante, não servida por
// registro): não há leitor nem biblioteca nativa, então toda operação informa erro e nenhum dispositivo.
package com.nitgen.SDK.BSP;

public class NBioBSPJNI {

	/** Falha ao abrir o dispositivo (NBioAPIERROR_DEVICE_OPEN_FAIL). */
	public static final int NBioAPIERROR_DEVICE_OPEN_FAIL = 0x0101;

	private int erro = NBioAPIERROR_DEVICE_OPEN_FAIL;

	public NBioBSPJNI() {
	}

	public boolean IsErrorOccured() {
		return erro != 0;
	}

	public int GetErrorCode() {
		return erro;
	}

	/** Nenhum leitor: DeviceCount 0 e lista vazia. */
	public int EnumerateDevice(DEVICE_ENUM_INFO info) {
		info.DeviceCount = 0;
		info.DeviceInfo = new DEVICE_INFO_EX[0];
		return erro;
	}

	public int OpenDevice(short nameID, short instance) {
		return erro;
	}

	public int CloseDevice(short nameID) {
		return erro;
	}

	public int CloseDevice(short nameID, short instance) {
		return erro;
	}

	public int Capture(FIR_HANDLE capturado) {
		return erro;
	}

	public int Capture(int proposito, FIR_HANDLE capturado, int tempoLimite, FIR_HANDLE auditoria, WINDOW_OPTION opcao) {
		return erro;
	}

	public int GetTextFIRFromHandle(FIR_HANDLE handle, FIR_TEXTENCODE texto) {
		return erro;
	}

	/** Sem o motor do SDK não há comparação: o resultado fica como veio (não confere). */
	public int VerifyMatch(INPUT_FIR capturado, INPUT_FIR armazenado, Boolean resultado, FIR_PAYLOAD payload) {
		return erro;
	}

	public class DEVICE_ENUM_INFO {
		public int DeviceCount;
		public DEVICE_INFO_EX[] DeviceInfo = new DEVICE_INFO_EX[0];
	}

	public class DEVICE_INFO_EX {
		public short NameID;
		public short Instance;
		public short DeviceID;
		public String Name;
		public String Description;
	}

	public class FIR_HANDLE {
	}

	public class FIR_TEXTENCODE {
		public String TextFIR;
	}

	public class FIR_PAYLOAD {
		private String texto;

		public String GetText() {
			return texto;
		}
	}

	public class INPUT_FIR {
		private FIR_HANDLE handle;
		private FIR_TEXTENCODE texto;

		public void SetFIRHandle(FIR_HANDLE handle) {
			this.handle = handle;
			this.texto = null;
		}

		public void SetTextFIR(FIR_TEXTENCODE texto) {
			this.texto = texto;
			this.handle = null;
		}
	}

	public class WINDOW_OPTION {
		public int WindowStyle;
	}

	public class IndexSearch {

		public int AddFIR(INPUT_FIR fir, int id, SAMPLE_INFO amostra) {
			return erro;
		}

		public int ClearDB() {
			return erro;
		}

		public int GetDBCount(Integer quantidade) {
			return erro;
		}

		public int SaveDB(String arquivo) {
			return erro;
		}

		public class SAMPLE_INFO {
			public int ID;
		}

		public class FP_INFO {
			public int ID;
		}
	}
}
