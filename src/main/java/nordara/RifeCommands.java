/*
 * Maps a raw packet to a command group: the bytes go to RifePackets.getPacketType, and the
 * resulting packet type is switched onto an ECommandTypes value.
 */
package nordara;

import nordara.packets.EPacketTypes;
import nordara.packets.RifePackets;

/**
 * Modul pro rozdělení příkazů podle typu paketu na skupiny.
 * 
 */
public class RifeCommands {
	public static ECommandTypes getCommandType(byte[] content) {
		EPacketTypes packetType = RifePackets.getPacketType(content);
		// Starts as COMMAND_UNKNOWN, so any packet type without a case below falls through to
		// default and returns this value.
		ECommandTypes commandType = ECommandTypes.COMMAND_UNKNOWN;
		switch (packetType) {
		case PACKET_08:
			commandType = ECommandTypes.COMMAND_P1;
			break;
		case PACKET_10:
			commandType = ECommandTypes.COMMAND_P2;
			break;
		case PACKET_20:
			commandType = ECommandTypes.COMMAND_P3;
			break;
		case PACKET_40:
			commandType = ECommandTypes.COMMAND_P4;
			break;
		case PACKET_80:
			commandType = ECommandTypes.COMMAND_P5;
			break;
		
			
		case PACKET_38:
			commandType = ECommandTypes.COMMAND_P6;
			break;
			
		case PACKET_04:
			commandType = ECommandTypes.COMMAND_P8;
			break;
			
		case PACKET_48:
			commandType = ECommandTypes.COMMAND_P9;
			break;
			
		case PACKET_50:
			commandType = ECommandTypes.COMMAND_P10;
			break;
			
		case PACKET_28:
			commandType = ECommandTypes.COMMAND_P11;
			break;	
			
		default:
			break;
		}
		
		return commandType;
	}
}
